/*
 * Models one request/response exchange in a reader's byte protocol. A Request builds a frame of
 * opcode, total length and payload from a Command and an optional Payload. A Response parses a
 * reply into opcode, length, status and data. CommandExchange holds one request, and
 * validateResponse stores a reply and checks that the reply's opcode is the request's plus one,
 * throwing ResponseException otherwise. getResponse returns null until validateResponse has been
 * called. trimTail keeps the last EPC-length bytes of a buffer.
 */
package com.belvitro.rfid.protocol;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvitro.rfid.EPC;

import java.util.Arrays;

public abstract class CommandExchange<REQ extends CommandExchange.Request, RESP extends CommandExchange.Response> {
    /**
     * Set by validateResponse before the opcode check, so a reply that fails the check is still
     * stored.
     */
    private RESP response;

    public CommandExchange(REQ request) {
        this.request = request;
    }

    private final REQ request;

    public void validateResponse(RESP response) throws ResponseException {
        this.response = response;
        byte requestOpcode = this.request.command.code;
        byte responseOpcode = this.response.opcode;
        // The reply opcode must be one above the request opcode, for example 0xAB after
        // RFID_RadioGetRegion (0xAA). Both bytes are signed when widened: 0xAB is -85, and -85 - 1
        // equals 0xAA's -86.
        if (responseOpcode - 1 != requestOpcode) {
            throw new ResponseException(requestOpcode, responseOpcode);
        }
    }

    public RESP getResponse() {
        return response;
    }

    public REQ getRequest() {
        return request;
    }

    /**
     * Has one constructor for an opcode mismatch and one for bytes that cannot be parsed;
     * Arrays.toString prints "null" for a null array.
     */
    public static class ResponseException extends Exception {
        public ResponseException(byte requestOpcode, byte responseOpcode) {
            super("Response " + responseOpcode + " does not belong to request " + requestOpcode);
        }

        public ResponseException(byte[] response) {
            super("Cannot construct response from " + Arrays.toString(response));
        }
    }

    public static class Response {
        /**
         * Reply layout: byte 0 is the opcode, byte 1 is the declared total length, byte 2 is the
         * status, and data runs from byte 3 up to the declared length.
         */
        private static final int HEADER_INDEX = 0, LENGTH_INDEX = 1, STATUS_INDEX = 2, DATA_INDEX = 3;
        private static final byte[] EMPTY_DATA = new byte[0];

        protected final byte opcode, length;
        public final ResponseStatus status;
        protected final byte[] data;

        /**
         * Rejects null, fewer than two bytes, or a declared length under 3 (no status byte) or
         * larger than the array. The length byte is read signed, so values 0x80 and above are
         * rejected too.
         */
        public Response(byte[] response) throws ResponseException {
            // If these checks pass, the declared length is at least 3 and no larger than the
            // array, so the array holds at least 3 bytes and the status read at index 2 stays in
            // bounds.
            if (response == null || response.length < 2 || response.length < response[LENGTH_INDEX] || response[LENGTH_INDEX] < 3) {
                throw new ResponseException(response);
            }
            opcode = response[HEADER_INDEX];
            length = response[LENGTH_INDEX];
            status = ResponseStatus.fromCode(response[STATUS_INDEX]);

            if (response.length > 2) {
                // Data stops at the declared length, not at the array end, so trailing bytes are
                // dropped: a declared length of 5 in a 10-byte array gives two data bytes, and a
                // length of 3 gives none.
                data = Arrays.copyOfRange(response, DATA_INDEX, length);
            } else {
                data = EMPTY_DATA;
            }
        }

        public boolean isOk() {
            return status == ResponseStatus.OK;
        }

        @Override
        public String toString() {
            // Maps the reply back to its request's command by subtracting one, for example opcode
            // 0xAB (-85) gives -86, which matches RFID_RadioGetRegion's 0xAA.
            return "Response to " + Request.Command.fromCode(opcode - 1) + ", status " + status + ", data " + Arrays.toString(data);
        }

        /**
         * A finite list of protocol codes used to decide if a command has been successfully executed
         */
        public enum ResponseStatus {
            OK((byte) 0x00),

            /* errors */
            ERROR_CMD_INVALID_PARAMETER((byte) 0x0f),
            ERROR_SYS_CHANNEL_TIMEOUT((byte) 0x0a),
            ERROR_HWOPT_READONLY_ADDRESS((byte) 0xa0),
            ERROR_HWOPT_UNSUPPORTED_REGION((byte) 0xa1),
            ERROR_SYS_SECURITY_FAILURE((byte) 0xfe),
            ERROR_SYS_MODULE_FAILURE((byte) 0xff),

            /* 18K6C errors */
            ERROR_18K6C_REQRN((byte) 0x01),
            ERROR_18K6C_ACCESS((byte) 0x02),
            ERROR_18K6C_KILL((byte) 0x03),
            ERROR_18K6C_NOREPLY((byte) 0x04),
            ERROR_18K6C_LOCK((byte) 0x05),
            ERROR_18K6C_BLOCKWRITE((byte) 0x06),
            ERROR_18K6C_BLOCKERASE((byte) 0x07),
            ERROR_18K6C_READ((byte) 0x08),
            ERROR_18K6C_SELECT((byte) 0x09),
            ERROR_18K6C_EASCODE((byte) 0x20),

            /* 6C tag errors */
            ERROR_6CTAG_OTHER_ERROR((byte) 0x80),
            ERROR_6CTAG_MEMORY_OVERRUN((byte) 0x83),
            ERROR_6CTAG_MEMORY_LOCKED((byte) 0x84),
            ERROR_6CTAG_INSUFFICIENT_POWER((byte) 0x8b),
            ERROR_6CTAG_NONSPECIFIC_ERROR((byte) 0x8f),
            ;

            /**
             * values() returns a new array on each call, so it is cached once for lookups.
             */
            private static final ResponseStatus[] ALL_VALUES = ResponseStatus.values();

            final byte code;

            ResponseStatus(byte code) {
                this.code = code;
            }

            /**
             * Linear search over the cached values; any code that is not listed returns OK, so
             * isOk() is true for an unknown status.
             */
            static ResponseStatus fromCode(byte code) {
                for (ResponseStatus status : ALL_VALUES) {
                    if (status.code == code) {
                        return status;
                    }
                }
                return OK;
            }
        }
    }

    /**
     * Returns null and arrays shorter than EPC_BYTE_LENGTH as they are; otherwise it copies only
     * the trailing EPC_BYTE_LENGTH bytes, for example indexes 20 - EPC_BYTE_LENGTH through 19 of a
     * 20-byte array.
     */
    public static byte[] trimTail(byte[] response) {
        if (response == null || response.length < EPC.EPC_BYTE_LENGTH) {
            return response;
        }
        return Arrays.copyOfRange(response, response.length - EPC.EPC_BYTE_LENGTH, response.length);
    }

    public static abstract class Request {
        /**
         * Frame layout: byte 0 is the opcode, byte 1 is the total frame length, and the payload
         * starts at byte 2.
         */
        private static final int OPCODE_INDEX = 0, LENGTH_INDEX = 1, PAYLOAD_INDEX = 2;

        public final Command command;
        public final byte[] frame;

        /**
         * Subclasses reach this constructor through the Payload constructor below.
         */
        private Request(@NonNull Command command, @Nullable byte[] payload) {
            this.command = command;

            if (payload != null) {
                this.frame = new byte[payload.length + PAYLOAD_INDEX];
                System.arraycopy(payload, 0, this.frame, PAYLOAD_INDEX, payload.length);
            } else {
                this.frame = new byte[PAYLOAD_INDEX];
            }
            this.frame[OPCODE_INDEX] = command.code;
            // The length counts the two header bytes: a 4-byte payload gives a 6-byte frame with
            // frame[1] = 6, and a null payload gives the 2-byte frame [code, 2].
            this.frame[LENGTH_INDEX] = (byte) frame.length;
        }

        protected Request(@NonNull Command command, @Nullable Payload payload) {
            // A null Payload produces a frame that holds only the header.
            this(command, payload != null ? payload.toBytes() : null);
        }

        public static abstract class Payload {
            protected Payload() {
            }

            public abstract byte[] toBytes();
        }

        public enum MemoryBank {
            RESERVED((byte) 0),
            EPC((byte) 1),
            TID((byte) 2),
            USER((byte) 3),
            ;

            public final byte code;

            MemoryBank(byte code) {
                this.code = code;
            }
        }

        public enum Action {
            START((byte) 0x01),
            NEXT((byte) 0x02),
            ALL((byte) 0x03),
            ;

            public final byte code;

            Action(byte code) {
                this.code = code;
            }
        }

        /**
         * A finite list of protocol codes that define commands.
         */
        public enum Command {
            RFID_RadioSetRegion((byte) 0xA8),
            RFID_RadioGetRegion((byte) 0xAA),
            RFID_AntennaPortSetPowerLevel((byte) 0xC0),
            RFID_AntennaPortGetPowerLevel((byte) 0xC2),
            RFID_AntennaPortSetFrequency((byte) 0x41),
            RFID_AntennaPortSetOperation((byte) 0xE4),
            RFID_AntennaPortCtrlPowerState((byte) 0x18),
            RFID_AntennaPortTransmitPattern((byte) 0xE6),
            RFID_AntennaPortTransmitPulse((byte) 0xEA),

            RFID_18K6CSetQueryParameter((byte) 0x59),
            RFID_18K6CTagInventory((byte) 0x31),
            RFID_18K6CTagInventoryRSSI((byte) 0x43),
            RFID_18K6CTagSelect((byte) 0x33),
            RFID_18K6CTagRead((byte) 0x37),
            RFID_18K6CTagWrite((byte) 0x35),
            RFID_18K6CTagKill((byte) 0x3d),
            RFID_18K6CTagLock((byte) 0x3b),
            RFID_18K6CTagBlockWrite((byte) 0x70),
            RFID_18K6CTagNXPCommand((byte) 0x45),
            RFID_18K6CTagNXPTriggerEASAlarm((byte) 0x72),

            RFID_18K6BTagInventory((byte) 0x3f),
            RFID_18K6BTagRead((byte) 0x49),
            RFID_18K6BTagWrite((byte) 0x47),

            // System Configuration
            RFID_MacGetModuleID((byte) 0x10),
            RFID_MacGetDebugValue((byte) 0xa2),
            RFID_MacBypassWriteRegister((byte) 0x1a),
            RFID_MacBypassReadRegister((byte) 0x1c),
            RFID_MacWriteOemData((byte) 0xa4),
            RFID_MacReadOemData((byte) 0xa6),
            RFID_MacSoftReset((byte) 0xa0),
            RFID_MacEnterUpdateMode((byte) 0xd0),

            // Engineering Command
            RFID_EngSetExternalPA((byte) 0xe0),
            RFID_EngGetAmbientTemp((byte) 0xe2),
            RFID_EngGetForwardRFPower((byte) 0xec),
            RFID_EngTransmitSerialPattern((byte) 0xe8),
            RFID_EngWriteFullOemData((byte) 0xee),

            // Power Management
            RFID_PowerEnterPowerState((byte) 0x02),
            RFID_PowerSetIdleTime((byte) 0x04),
            RFID_PowerGetIdleTime((byte) 0x06),

            /**
             * Returned by fromCode when no command matches; its code is 0, so fromCode(0) also
             * returns it.
             */
            UNIDENTIFIED((byte) 0),
            ;

            /**
             * Cached so that fromCode does not copy values() on every lookup.
             */
            private static final Command[] ALL_VALUES = Command.values();

            public final byte code;

            Command(byte code) {
                this.code = code;
            }

            /**
             * Takes an int so that callers can pass arithmetic such as opcode - 1. Each byte code
             * is sign-extended before comparison, so 0xAA matches the argument -86 but not 170.
             */
            public static Command fromCode(int code) {
                for (Command command : ALL_VALUES) {
                    if (command.code == code) {
                        return command;
                    }
                }
                return UNIDENTIFIED;
            }
        }
    }
}
