package com.king.klipking.interfaces;

/**
 * Listener UserHomeAdapter stores for the share button of a post; nothing calls it yet.
 */
public interface OnEntryShareButtonClickedListener {
}
