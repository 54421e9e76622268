/*
 * Builds a ThemeItem from one raw config map by creating an empty instance and having
 * ThemeItem.fill populate it from the map.
 */
package callalert;

import java.util.Map;

public final class ItemCreatorImpl implements ScreenFlashManager.ItemCreator {
    final ScreenFlashManager manager;

    public ItemCreatorImpl(ScreenFlashManager manager) {
        this.manager = manager;
    }

    @Override
    public final ThemeItem createItem(Map<String, ?> item) {
        ThemeItem info = new ThemeItem();
        ThemeItem.fill(info, item);
        return info;
    }
}
