/*
 * Wraps the RSSI variant of tag inventory: one action byte goes out, and the reply is decoded into
 * a status, a 24-bit tag count and an EPC carrying a signal strength. The body holds the status at
 * 0, a raw RSSI byte at 1, the count in bytes 2 to 4 with the low byte first, the EPC length at 5
 * and the EPC bytes from 6.
 */
package com.belvitro.rfid.command.gen2;

import androidx.annotation.Nullable;

import com.belvitro.rfid.EPC;
import com.belvitro.rfid.protocol.CommandExchange;

public class InventoryRssiCommand extends CommandExchange<InventoryRssiCommand.InventoryRssiRequest, InventoryRssiCommand.InventoryRssiResponse> {
    public InventoryRssiCommand(InventoryRssiRequest request) {
        super(request);
    }

    /**
     * Maps the signed byte onto 0.0 to 1.0 by shifting it into 0..255: -128 gives 0.0, 0 gives
     * 128/255 ≈ 0.502, and 127 gives 1.0.
     */
    private static float toRssi(byte b) {
        int i = b + 128;
        return i / 255.0f;
    }

    @SuppressWarnings("unused")
    public static class InventoryRssiResponse extends Response {
        public final int inventoryStatus;
        @Nullable public final EPC epc;
        public final int tagCount;

        private final static int STATUS_INDEX = 0;
        private final static int RSSI_INDEX = 1;
        private final static int TAG_COUNT_LOW_INDEX = 2;
        private final static int TAG_COUNT_MID_INDEX = 3;
        private final static int TAG_COUNT_HIGH_INDEX = 4;
        private final static int EPC_LENGTH_INDEX = 5;
        private final static int EPC_INDEX = 6;

        public InventoryRssiResponse(byte[] bytes) throws ResponseException {
            super(bytes);

            if (status == ResponseStatus.OK && data.length > 0) {
                inventoryStatus = data[STATUS_INDEX];
                if(inventoryStatus == 0){
                    epc = null;
                    tagCount = 0;
                }else if (data.length <= EPC_LENGTH_INDEX) {
                    epc = null;
                    tagCount = 0;
                }else {
                    // Each byte is masked to unsigned and the three are combined little-endian, so
                    // bytes 0x10, 0x27, 0x00 give 0x002710 = 10000.
                    tagCount = ((data[TAG_COUNT_HIGH_INDEX] & 0xFF) << 16) + ((data[TAG_COUNT_MID_INDEX] & 0xFF) << 8) + (data[TAG_COUNT_LOW_INDEX] & 0xFF);
                    byte epcLen = data[EPC_LENGTH_INDEX];
                    // The tag count is kept even when the length byte is out of range and the EPC
                    // is dropped.
                    if (epcLen < 0 || epcLen > data.length - EPC_INDEX) {
                        epc = null;
                    } else {
                        byte[] epcData = new byte[epcLen];
                        System.arraycopy(data, EPC_INDEX, epcData, 0, epcLen);
                        float rssi = InventoryRssiCommand.toRssi(this.data[RSSI_INDEX]);
                        // The same RSSI value is passed for both of the EPC's float arguments.
                        epc = new EPC(CommandExchange.trimTail(epcData),rssi,rssi);
                    }
                }
            }
            else {
                inventoryStatus = 0;
                epc = null;
                tagCount = 0;
            }
        }
    }

    @SuppressWarnings("unused")
    public static class InventoryRssiRequest extends Request {
        private InventoryRssiRequest(Payload payload) {
            super(Command.RFID_18K6CTagInventoryRSSI, payload);
        }

        public static InventoryRssiRequest create(final Action action) {
            Payload payload = new Payload() {
                @Override
                public byte[] toBytes() {
                    return new byte[] {action.code};
                }
            };

            return new InventoryRssiRequest(payload);
        }
    }
}
