/*
 * Holds an install attribution as eleven read-only string fields that are filled through a
 * Builder. The builder writes into its own private Attribution, turning null into "", and build
 * copies every field into a fresh instance, so setter calls made after a build never change a
 * message already handed out. Since fields start as "" and only these setters change them, no
 * getter returns null. AppHelper.reportAdjustAttribution fills one from an AdjustAttribution and
 * turns it into JSON for storage.
 */
package com.oh.ad.arkengineadapter.referrer;

/**
 * The referrer messages of the ark engine adapter, as plain Java: unset fields read as "".
 */
public final class OhProtoReferrer {

    /**
     * No instances: the class only groups the nested message types.
     */
    private OhProtoReferrer() {
    }

    /** An install attribution: eleven string fields. */
    public static final class Attribution {
        /**
         * Each field starts as "" and only the Builder changes it, always mapping null to "", so
         * every getter returns a non-null string.
         */
        private String trackerToken = "";
        private String trackerName = "";
        private String network = "";
        private String campaign = "";
        private String adgroup = "";
        private String creative = "";
        private String clickLabel = "";
        private String adid = "";
        private String costType = "";
        private String costAmount = "";
        private String costCurrency = "";

        /**
         * Private, so instances come only from Builder: one as its scratch message and one per
         * build call.
         */
        private Attribution() {
        }

        /**
         * Each call gives a new builder whose fields are all "".
         */
        public static Builder newBuilder() {
            return new Builder();
        }

        public String getTrackerToken() {
            return trackerToken;
        }

        public String getTrackerName() {
            return trackerName;
        }

        public String getNetwork() {
            return network;
        }

        public String getCampaign() {
            return campaign;
        }

        public String getAdgroup() {
            return adgroup;
        }

        public String getCreative() {
            return creative;
        }

        public String getClickLabel() {
            return clickLabel;
        }

        public String getAdid() {
            return adid;
        }

        public String getCostType() {
            return costType;
        }

        public String getCostAmount() {
            return costAmount;
        }

        public String getCostCurrency() {
            return costCurrency;
        }

        public static final class Builder {
            /**
             * Scratch message the setters write into; it never leaves the builder, because build
             * hands out copies.
             */
            private final Attribution message = new Attribution();

            private Builder() {
            }

            /**
             * Copies field by field so the returned message is detached: build, then
             * setNetwork("x"), then build again gives two messages whose network is "" and "x".
             */
            public Attribution build() {
                Attribution copy = new Attribution();
                copy.trackerToken = message.trackerToken;
                copy.trackerName = message.trackerName;
                copy.network = message.network;
                copy.campaign = message.campaign;
                copy.adgroup = message.adgroup;
                copy.creative = message.creative;
                copy.clickLabel = message.clickLabel;
                copy.adid = message.adid;
                copy.costType = message.costType;
                copy.costAmount = message.costAmount;
                copy.costCurrency = message.costCurrency;
                return copy;
            }

            public Builder setTrackerToken(String value) {
                // Null maps to "" here and in each setter below; each setter returns the same
                // builder so calls can be chained.
                message.trackerToken = value == null ? "" : value;
                return this;
            }

            public Builder setTrackerName(String value) {
                message.trackerName = value == null ? "" : value;
                return this;
            }

            public Builder setNetwork(String value) {
                message.network = value == null ? "" : value;
                return this;
            }

            public Builder setCampaign(String value) {
                message.campaign = value == null ? "" : value;
                return this;
            }

            public Builder setAdgroup(String value) {
                message.adgroup = value == null ? "" : value;
                return this;
            }

            public Builder setCreative(String value) {
                message.creative = value == null ? "" : value;
                return this;
            }

            public Builder setClickLabel(String value) {
                message.clickLabel = value == null ? "" : value;
                return this;
            }

            public Builder setAdid(String value) {
                message.adid = value == null ? "" : value;
                return this;
            }

            public Builder setCostType(String value) {
                message.costType = value == null ? "" : value;
                return this;
            }

            public Builder setCostAmount(String value) {
                message.costAmount = value == null ? "" : value;
                return this;
            }

            public Builder setCostCurrency(String value) {
                message.costCurrency = value == null ? "" : value;
                return this;
            }
        }
    }
}
