/*
 * Holds the modifier, publisher and their times that release and cancel write onto forecast
 * entries, all filled once by initPram from the current user and the clock.
 */
package kd.mmc.mrp.common.result;

import java.util.Date;

import kd.bos.context.RequestContext;

/**
 * 预测发布、取消发布写入分录的修改人、发布人及时间
 */
public class PurForecastOperationPram {
    private long modifier;
    private Date modifyDateTime;
    private long publisher;
    private Date publishDateTime;

    /** Release publishes as the current user now; cancel clears the publisher and its time. */
    public static PurForecastOperationPram initPram(String opKey) {
        PurForecastOperationPram pram = new PurForecastOperationPram();
        pram.modifier = RequestContext.get().getCurrUserId();
        pram.modifyDateTime = new Date();
        // For cancel or any other key, publisher stays 0 and publishDateTime stays null.
        if ("release".equals(opKey)) {
            pram.publisher = pram.modifier;
            // Release reuses the same Date object, so both times are equal to the millisecond.
            pram.publishDateTime = pram.modifyDateTime;
        }
        return pram;
    }

    public long getModifier() {
        return modifier;
    }

    public Date getModifyDateTime() {
        return modifyDateTime;
    }

    public long getPublisher() {
        return publisher;
    }

    public Date getPublishDateTime() {
        return publishDateTime;
    }
}
