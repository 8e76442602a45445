/*
 * Wraps the tag-inventory exchange. The request sends one action code byte, and the reply is
 * decoded into an inventory status and, when a tag was reported, its EPC. The reply body holds the
 * status at index 0, the EPC length at index 1 and the EPC bytes from index 2.
 */
package com.belvitro.rfid.command.gen2;

import androidx.annotation.Nullable;

import com.belvitro.rfid.EPC;
import com.belvitro.rfid.protocol.CommandExchange;

public class InventoryCommand extends CommandExchange<InventoryCommand.InventoryRequest, InventoryCommand.InventoryResponse> {
    public InventoryCommand(InventoryRequest request) {
        super(request);
    }

    @SuppressWarnings("unused")
    public static class InventoryResponse extends Response {
        public final int inventoryStatus;
        @Nullable public final EPC epc;

        private final static int STATUS_INDEX = 0;
        private final static int LENGTH_INDEX = 1;
        private final static int EPC_INDEX = 2;

        public InventoryResponse(byte[] bytes) throws ResponseException {
            super(bytes);

            // A non-OK status or an empty body leaves inventoryStatus at 0 and no EPC.
            if (status == ResponseStatus.OK && data.length > 0) {
                inventoryStatus = data[STATUS_INDEX];
                // A status of 0 means no EPC is read, even if more bytes follow.
                if(inventoryStatus == 0){
                    epc = null;
                }else if (data.length <= LENGTH_INDEX) {
                    epc = null;
                }else{
                    byte epcLen = data[LENGTH_INDEX];
                    // The declared length must fit in the bytes after index 2. With a 14-byte
                    // body, a length of 12 copies bytes 2 to 13. A length of 13, or a negative
                    // byte, yields no EPC instead of a copy past the end.
                    if (epcLen < 0 || epcLen > data.length - EPC_INDEX) {
                        epc = null;
                    } else {
                        byte[] epcData = new byte[epcLen];
                        System.arraycopy(data, EPC_INDEX, epcData, 0, epcLen);
                        epc = new EPC(CommandExchange.trimTail(epcData));
                    }
                }

            }

            else {
                inventoryStatus = 0;
                epc = null;
            }
        }
    }

    @SuppressWarnings("unused")
    public static class InventoryRequest extends Request {
        private InventoryRequest(Payload payload) {
            super(Command.RFID_18K6CTagInventory, payload);
        }

        public static InventoryRequest create(final Action action) {
            Payload payload = new Payload() {
                @Override
                public byte[] toBytes() {
                    // The action's code is read when toBytes runs and is sent as the only byte.
                    return new byte[] {action.code};
                }
            };

            return new InventoryRequest(payload);
        }
    }
}
