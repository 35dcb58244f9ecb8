/*
 * Lets a color source be given the consumer it reports to.
 */
package com.melvevex.quickview.campaign.pickers;

public interface IColorProducer {
    public void setColorConsumer(IColorConsumer colorConsumer);
}
