/*
 * Wraps the tag memory read. The request names a memory bank, a starting word pointer, an optional
 * access password and a word count. From the reply, the data after its first byte is kept as the
 * bytes read.
 */
package com.belvitro.rfid.command.gen2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvitro.rfid.EPC;
import com.belvitro.rfid.protocol.CommandExchange;

import java.util.Arrays;

public class ReadCommand extends CommandExchange<ReadCommand.ReadRequest, ReadCommand.ReadResponse> {
    public ReadCommand(ReadRequest request) {
        super(request);
    }

    @SuppressWarnings("unused")
    public static class ReadResponse extends Response {
        private final static int DATA_INDEX = 0x01;

        private final byte[] readData;

        public ReadResponse(byte[] response) throws ResponseException {
            super(response);

            // A one-byte body gives an empty array through copyOfRange, the same as an empty body,
            // so getData never returns null.
            if (data.length > 0) {
                //读取的数据从data中的1截取字符串
                readData = Arrays.copyOfRange(data, DATA_INDEX, data.length);

            } else {
                readData = new byte[] {};
            }
        }

        @NonNull
        public byte[] getData() {
            return readData;
        }
    }

    @SuppressWarnings("unused")
    public static class ReadRequest extends Request {
        /**
         * The request layout is: bank at 0, pointer at 1, password from 2, and word count at 6,
         * for a 7-byte payload.
         */
        private final static int BANK_INDEX = 0;
        private final static int POINTER_INDEX = BANK_INDEX + 1;
        private final static int PASSWORD_INDEX = POINTER_INDEX + 1;
        private final static int WORD_COUNT_INDEX = 6;

        private ReadRequest(Payload payload) {
            super(Command.RFID_18K6CTagRead, payload);
        }

        public static ReadRequest create(
                final @NonNull MemoryBank memoryBank,
                final byte wordPointer,
                final @Nullable EPC.Password accessPassword,
                final byte wordCount) {

            Payload payload = new Payload() {
                @Override
                public byte[] toBytes() {

                    byte[] request = new byte[WORD_COUNT_INDEX + 1];
                    request[BANK_INDEX] = memoryBank.code;
                    request[POINTER_INDEX] = wordPointer;

                    // Without a password, bytes 2 to 5 stay zero because Java zero-fills new
                    // arrays. With one, its bytes are copied starting at index 2, and the word
                    // count is written after the copy.
                    if (accessPassword != null) {
                        byte[] password = accessPassword.getBytes();
                        System.arraycopy(password, 0, request, PASSWORD_INDEX, password.length);
                    }

                    request[WORD_COUNT_INDEX] = wordCount;

                    return request;
                }
            };

            return new ReadRequest(payload);
        }
    }
}
