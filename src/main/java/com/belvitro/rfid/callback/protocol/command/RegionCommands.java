/*
 * create wraps a region in a Payload whose toBytes returns one byte, and SetRegion pairs that
 * request with a response that adds nothing to base Response parsing.
 */
package com.belvitro.rfid.callback.protocol.command;

import com.belvitro.rfid.protocol.CommandExchange;

/**
 * Gen2 radio region command: one region byte, the region's enum ordinal (a fixed value of this
 * app, which the stand-in reader shares).
 */
public class RegionCommands {

    /**
     * US_CA has ordinal 0, so it is sent as byte 0x00; inserting a constant ahead of it would
     * change the byte each region produces.
     */
    public enum RegionCode {
        US_CA
    }

    public static class SetRegion extends CommandExchange<SetRegion.SetRegionRequest, SetRegion.SetRegionResponse> {
        public SetRegion(SetRegionRequest request) {super(request);}

        public static class SetRegionResponse extends Response {
            public SetRegionResponse(byte[] bytes) throws ResponseException {
                super(bytes);
            }
        }

        public static class SetRegionRequest extends Request {
            /**
             * The constructor is private, so requests are made only through create.
             */
            private SetRegionRequest(Payload payload) {
                super(Command.RFID_RadioSetRegion, payload);
            }

            public static SetRegionRequest create(final RegionCode region) {
                return new SetRegionRequest(new Payload() {
                    @Override
                    public byte[] toBytes() {
                        return new byte[]{(byte) region.ordinal()};
                    }
                });
            }
        }
    }
}
