/*
 * Wraps the tag memory write. The request packs the bank, word pointer, optional password, a count
 * byte, a flags byte, one spare byte and then the data. The reply keeps the first body byte as a
 * write status.
 */
package com.belvitro.rfid.command.gen2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvitro.rfid.EPC;
import com.belvitro.rfid.protocol.CommandExchange;

public class WriteCommand extends CommandExchange<WriteCommand.WriteRequest, WriteCommand.WriteResponse> {
    public WriteCommand(WriteRequest commandRequest) {
        super(commandRequest);
    }

    @SuppressWarnings("unused")
    public static class WriteResponse extends Response {
        private final static int STATUS_INDEX = 0;

        /**
         * 0 stands both for a zero status and for an empty reply body.
         */
        private final byte writeStatus;

        public WriteResponse(byte[] bytes) throws ResponseException {
            super(bytes);

            if (data.length > 0) {
                writeStatus = data[STATUS_INDEX];
            } else {
                writeStatus = 0x00;
            }
        }

        public byte getStatus() {
            return writeStatus;
        }
    }

    public static class WriteRequest extends Request {
        private final static int BANK_INDEX = 0;
        private final static int POINTER_INDEX = BANK_INDEX + 1;
        private final static int PASSWORD_INDEX = POINTER_INDEX + 1;
        private final static int WORD_COUNT_INDEX = 6;
        private final static int FLAGS_INDEX = WORD_COUNT_INDEX + 1;
        /**
         * Data starts at index 9, two bytes after FLAGS_INDEX, so index 8 is left zero.
         */
        private final static int DATA_INDEX = FLAGS_INDEX + 2;

        private WriteRequest(Payload payload) {
            super(Command.RFID_18K6CTagWrite, payload);
        }

        public static WriteRequest create(
                final @NonNull MemoryBank memoryBank,
                final byte wordPointer,
                final @Nullable EPC.Password accessPassword,
                final @Nullable byte[] dataToWrite) {

            Payload payload = new Payload() {
                @Override
                public byte[] toBytes() {
                    // A null array is treated as empty, giving a 9-byte payload with a count byte
                    // of 1 and flags of 0.
                    byte[] data = dataToWrite != null ? dataToWrite : new byte[]{};
                    byte wordCount = dataToWrite != null ? (byte)dataToWrite.length : 0x00;
                    byte[] request = new byte[DATA_INDEX + data.length];
                    request[BANK_INDEX] = memoryBank.code;
                    request[POINTER_INDEX] = wordPointer;
                    if (accessPassword != null) {
                        byte[] password = accessPassword.getBytes();
                        System.arraycopy(password, 0, request, PASSWORD_INDEX, password.length);
                    }
                    // Both fields come from the byte length halved. For 4 data bytes, the count
                    // byte is 4/2 + 1 = 3 and the flags are (4/2) << 3 = 16. Integer division
                    // rounds down, so 5 bytes give the same values as 4.
                    request[WORD_COUNT_INDEX] = (byte)((wordCount/2) + 1);
                    byte flags = (byte)((wordCount/2)<<3);
                    request[FLAGS_INDEX] = flags;
                    System.arraycopy(data, 0, request, DATA_INDEX, data.length);
                    return request;
                }
            };

            return new WriteRequest(payload);
        }
    }
}
