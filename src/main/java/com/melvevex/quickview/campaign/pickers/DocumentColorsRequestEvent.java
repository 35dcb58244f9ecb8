/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.melvevex.quickview.campaign.pickers;

public final class DocumentColorsRequestEvent {
}
