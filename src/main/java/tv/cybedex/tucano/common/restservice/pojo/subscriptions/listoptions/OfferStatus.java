package tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions;

/**
 * Maps offer status codes, multiples of ten from 10 to 70, to named constants. The nested
 * Companion turns a raw code back into a constant and checks whether a code is known.
 */
public enum OfferStatus {
    ACTIVE (10),
    PENDING (20),
    SUSPENDED (30),
    TERMINATED (40),
    CANCELED (50),
    ORDERED (60),
    DISBARRED (70);

    private final int value;

    OfferStatus(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Constants are checked in declaration order, and a code that matches none falls back to
         * ACTIVE. So fromValue(40) gives TERMINATED, while fromValue(35) or fromValue(0) gives
         * ACTIVE; call isValidStatus first to tell a real ACTIVE from an unknown code.
         */
        public final OfferStatus fromValue(int value) {
            return ACTIVE.getValue() == value ? ACTIVE :
                    PENDING.getValue() == value ? PENDING :
                            SUSPENDED.getValue() == value ? SUSPENDED :
                                    TERMINATED.getValue() == value ? TERMINATED :
                                            CANCELED.getValue() == value ? CANCELED :
                                                    ORDERED.getValue() == value ? ORDERED :
                                                            DISBARRED.getValue() == value ? DISBARRED :
                                                                    ACTIVE;
        }

        /**
         * A null status matches no constant and returns false. Otherwise the Integer is unboxed
         * and compared with each constant's code, so 60 returns true and 65 returns false.
         */
        public final boolean isValidStatus(Integer status) {
            for (OfferStatus offerStatus : OfferStatus.values()) {
                if (status != null && offerStatus.getValue() == status) {
                    return true;
                }
            }
            return false;
        }
    }
}
