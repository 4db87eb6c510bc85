package com.seltalia.smartscan.manager;

/**
 * Event codes reported to the channel statistics.
 */
public class AdReportManager {

    /**
     * The codes are not in declaration order, for example STEP21 comes before STEP8, so ordinal() does
     * not match the value.
     */
    public enum EventType {

        /**
         * The string is the reported code. Keep it unchanged when constants are reordered or
         * renamed.
         */
        EVENT_TYPE_SCENCE_STEP1("1"),
        EVENT_TYPE_SCENCE_STEP2("2"),
        EVENT_TYPE_SCENCE_STEP3("3"),
        EVENT_TYPE_SCENCE_STEP4("4"),
        EVENT_TYPE_SCENCE_STEP5("5"),
        EVENT_TYPE_SCENCE_STEP6("6"),
        EVENT_TYPE_SCENCE_STEP7("7"),
        EVENT_TYPE_SCENCE_STEP21("21"),

        EVENT_TYPE_SCENCE_STEP8("8"),
        EVENT_TYPE_SCENCE_STEP9("9"),
        EVENT_TYPE_SCENCE_STEP10("10"),
        EVENT_TYPE_SCENCE_STEP11("11"),
        EVENT_TYPE_SCENCE_STEP12("12"),
        EVENT_TYPE_SCENCE_STEP13("13"),
        EVENT_TYPE_SCENCE_STEP14("14"),
        EVENT_TYPE_SCENCE_STEP15("15"),
        EVENT_TYPE_SCENCE_STEP16("16"),
        EVENT_TYPE_SCENCE_STEP17("17"),
        EVENT_TYPE_SCENCE_STEP18("18"),
        EVENT_TYPE_SCENCE_STEP19("19"),
        EVENT_TYPE_SCENCE_STEP20("20"),
        EVENT_TYPE_SCENCE_STEP22("22"),
        EVENT_TYPE_SCENCE_STEP999("999"),
        ;
        private final String value;

        EventType(String value) {
            this.value = value;
        }

        /**
         * Report this value, not ordinal() or name().
         */
        public final String getValue() {
            return value;
        }
    }
}
