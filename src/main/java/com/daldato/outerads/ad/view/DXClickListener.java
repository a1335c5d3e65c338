package com.daldato.outerads.ad.view;

/**
 * Told when a person clicks an ad card.
 */
public interface DXClickListener {
    /**
     * Called on the main thread, from the card's click handling.
     */
    void onViewClicked();
}
