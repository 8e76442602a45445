/*
 * Builds the antenna-port power-level exchanges. The set request carries a single byte, the level,
 * and its reply is parsed only by the base Response. The get request has no payload, and its reply
 * yields the level. Requests are made only through their static create methods because the
 * constructors are private, and each matching CommandExchange subclass wraps its request.
 */
package com.belvitro.rfid.command.gen2;

import com.belvitro.rfid.protocol.CommandExchange;

public class AntennaPortCommands {

    public static class SetPowerLevelCommand extends CommandExchange<SetPowerLevelCommand.SetPowerLevelRequest, SetPowerLevelCommand.SetPowerLevelResponse> {
        public SetPowerLevelCommand(SetPowerLevelRequest request) {super(request);}
        public static class SetPowerLevelResponse extends Response {
            public SetPowerLevelResponse(byte[] bytes) throws ResponseException {
                super(bytes);
            }
        }

        @SuppressWarnings("unused")
        public static class SetPowerLevelRequest extends Request {
            private SetPowerLevelRequest(Request.Payload payload) {
                super(Command.RFID_AntennaPortSetPowerLevel, payload);
            }

            /**
             * The payload is built lazily: toBytes returns a new one-element array each time it
             * runs, so create((byte) 0x1E) sends {0x1E}.
             */
            public static SetPowerLevelRequest create(byte level) {
                Payload payload = new Payload() {
                    @Override
                    public byte[] toBytes() {
                        return new byte[]{level};
                    }
                };

                return new SetPowerLevelRequest(payload);
            }
        }
    }

    public static class GetPowerLevelCommand extends CommandExchange<GetPowerLevelCommand.GetPowerLevelRequest, GetPowerLevelCommand.GetPowerLevelResponse> {
        public GetPowerLevelCommand(GetPowerLevelRequest request) {super(request);}

        @SuppressWarnings("unused")
        public static class GetPowerLevelResponse extends Response {
            public final byte powerLevel;
            private static final int DEFAULT_LEVEL = 0x00;

            public GetPowerLevelResponse(byte[] bytes)
                    throws ResponseException {
                super(bytes);

                // Only the first data byte is read and any later bytes are ignored. An empty body
                // leaves powerLevel at DEFAULT_LEVEL, so a value of 0 looks the same whether the
                // reader reported 0 or returned nothing.
                if (data.length > 0) {
                    powerLevel = data[0];
                }

                else {
                    powerLevel = DEFAULT_LEVEL;
                }
            }
        }

        public static class GetPowerLevelRequest extends Request {
            private GetPowerLevelRequest() {
                super(Command.RFID_AntennaPortGetPowerLevel, null);
            }

            public static GetPowerLevelRequest create() {
                return new GetPowerLevelRequest();
            }
        }
    }
}
