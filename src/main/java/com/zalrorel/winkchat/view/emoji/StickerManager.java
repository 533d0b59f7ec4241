package com.zalrorel.winkchat.view.emoji;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A singleton that holds the sticker categories
 */
public class StickerManager {
    // Singleton stuff
    private static StickerManager instance;

    public static StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    private List<StickerCategory> stickerCategories = new ArrayList<>();
    private Map<String, StickerCategory> stickerCategoryMap = new HashMap<>();

    /**
     * The constructor is public, so instances other than the shared one can exist.
     */
    public StickerManager() {
        loadStickerCategory();
    }

    /**
     * Creates the gift and bag sticker categories.
     */
    private void loadStickerCategory() {
        // Name and map key are the same string. getCategory must be called with exactly "TAB_GIFT"
        // or "TAB_BAG".
        StickerCategory giftCategory = new StickerCategory("TAB_GIFT", "TAB_GIFT", true);
        StickerCategory bagCategory = new StickerCategory("TAB_BAG", "TAB_BAG", true);

        // List order is gift, then bag, and getCategories returns them in that order.
        stickerCategories.add(giftCategory);
        stickerCategories.add(bagCategory);

        stickerCategoryMap.put("TAB_GIFT", giftCategory);
        stickerCategoryMap.put("TAB_BAG", bagCategory);
    }

    /**
     * @return Returns all sticker categories
     */
    synchronized public List<StickerCategory> getCategories() {
        // Returns the internal list itself, so changes by callers alter the manager's state.
        return stickerCategories;
    }

    /**
     * Returns the sticker category for the given name
     *
     * @param name The name of the sticker category
     * @return The sticker category
     */
    synchronized public StickerCategory getCategory(String name) {
        // Returns null for names other than the two loaded keys.
        return stickerCategoryMap.get(name);
    }
}
