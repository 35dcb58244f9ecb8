package com.melvevex.quickview.data;

/**
 * Marker interface
 */
public interface CampaignEvent
{
}
