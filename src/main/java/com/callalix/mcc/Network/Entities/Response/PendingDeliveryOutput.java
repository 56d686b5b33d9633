package com.callalix.mcc.Network.Entities.Response;

/**
 * A pending delivery: the pending e-signature fields and whether the driver may pick it.
 */
public class PendingDeliveryOutput extends PendingESignatureOutput {
    /**
     * The only addition to PendingESignatureOutput; false unless set.
     */
    boolean canSelfAssign;

    public boolean isCanSelfAssign() {
        return canSelfAssign;
    }
}
