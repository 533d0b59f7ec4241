/*
 * Serializable RCallback subclass carrying one call's data: caller and callee ids with their int
 * durations, a call hash, a command string and an ok flag. The nested result class repeats the
 * hash, id and duration fields, so a payload can carry them at the top level, inside result, or in
 * both places. Nothing here copies values between the two levels, so callers must read the level
 * that was filled. Every field has a getter and setter, and result stays null until setResult is
 * called or a deserializer fills it.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;

public class CallProof extends RCallback implements Serializable {
    private String from_id;
    private int from_duration;
    private String to_id;
    private int to_duration;
    private boolean ok;
    private String call_hash;
    private String command;
    /**
     * The field shares its name with its lower-case nested type, so the accessors spell the type
     * out as CallProof.result.
     */
    private result result;

    public String getFrom_id() {
        return from_id;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public int getFrom_duration() {
        return from_duration;
    }

    public void setFrom_duration(int from_duration) {
        this.from_duration = from_duration;
    }

    public String getTo_id() {
        return to_id;
    }

    public void setTo_id(String to_id) {
        this.to_id = to_id;
    }

    public int getTo_duration() {
        return to_duration;
    }

    public void setTo_duration(int to_duration) {
        this.to_duration = to_duration;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public String getCall_hash() {
        return call_hash;
    }

    public void setCall_hash(String call_hash) {
        this.call_hash = call_hash;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public CallProof.result getResult() {
        return result;
    }

    public void setResult(CallProof.result result) {
        this.result = result;
    }

    /**
     * Static, so it can be created and serialized without an enclosing CallProof. It has to stay
     * Serializable: CallProof is Serializable and holds it as a field, and Java serialization
     * throws NotSerializableException on a field whose type does not implement Serializable.
     */
    public static class result  implements Serializable {
        private String call_hash;
        private String from_id;
        private int from_duration;
        private String to_id;
        private int to_duration;

        public String getCall_hash() {
            return call_hash;
        }

        public void setCall_hash(String call_hash) {
            this.call_hash = call_hash;
        }

        public String getFrom_id() {
            return from_id;
        }

        public void setFrom_id(String from_id) {
            this.from_id = from_id;
        }

        public int getFrom_duration() {
            return from_duration;
        }

        public void setFrom_duration(int from_duration) {
            this.from_duration = from_duration;
        }

        public String getTo_id() {
            return to_id;
        }

        public void setTo_id(String to_id) {
            this.to_id = to_id;
        }

        public int getTo_duration() {
            return to_duration;
        }

        public void setTo_duration(int to_duration) {
            this.to_duration = to_duration;
        }
    }
}
