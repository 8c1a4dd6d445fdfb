package nag;

/**
 * The status keys that the server's nag endpoint gives for each KardiaCare nag step.
 */
public final class NagStatusConfig {

    public static final StatusValues statuses =
            new StatusValues("nag_one", "nag_two", "nag_three", "complete");

    private NagStatusConfig() {
    }

    public static final class StatusValues {
        private final String nagOneStatus;
        private final String nagTwoStatus;
        private final String nagThreeStatus;
        private final String completeStatus;

        StatusValues(String nagOneStatus, String nagTwoStatus, String nagThreeStatus, String completeStatus) {
            this.nagOneStatus = nagOneStatus;
            this.nagTwoStatus = nagTwoStatus;
            this.nagThreeStatus = nagThreeStatus;
            this.completeStatus = completeStatus;
        }

        public String getNagOneStatus() {
            return nagOneStatus;
        }

        public String getNagTwoStatus() {
            return nagTwoStatus;
        }

        public String getNagThreeStatus() {
            return nagThreeStatus;
        }

        public String getCompleteStatus() {
            return completeStatus;
        }
    }
}
