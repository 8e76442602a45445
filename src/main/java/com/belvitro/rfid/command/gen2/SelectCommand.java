/*
 * Wraps the tag-select exchange. The request sends a select mask prefixed by its length. The reply
 * only tells whether the status is OK or the select-specific error.
 */
package com.belvitro.rfid.command.gen2;

import com.belvitro.rfid.protocol.CommandExchange;

public class SelectCommand extends CommandExchange<SelectCommand.SelectRequest, SelectCommand.SelectResponse> {
    public SelectCommand(SelectRequest request) {super(request);}

    @SuppressWarnings("unused")
    public static class SelectResponse extends Response {
        public SelectResponse(byte[] bytes) throws ResponseException {
            super(bytes);
        }

        public boolean isOk() {
            // Both checks compare the status parsed by the base Response, so any other status
            // makes both of them false.
            return this.status.equals(ResponseStatus.OK);
        }

        public boolean isSelectError() {
            return this.status.equals(ResponseStatus.ERROR_18K6C_SELECT);
        }
    }

    public static class SelectRequest extends Request {
        //该请求的参数格式为：长度+数据；长度位不包含本身占位
        private SelectRequest(Payload payload) {
            super(Command.RFID_18K6CTagSelect, payload);
        }

        public static SelectRequest create(final byte[] selectMask) {

            Payload payload = new Payload() {
                @Override
                public byte[] toBytes() {
                    // A 3-byte mask {a, b, c} becomes {3, a, b, c}. The prefix is the length cast
                    // to byte, so only its low 8 bits are kept. The mask array is read when
                    // toBytes runs, not when create is called.
                    byte[] byteSet = new byte[1+selectMask.length];

                    byteSet[0] = (byte)selectMask.length;
                    System.arraycopy(selectMask, 0, byteSet, 1, selectMask.length);

                    return byteSet;
                }
            };

            return new SelectRequest(payload);
        }
    }
}
