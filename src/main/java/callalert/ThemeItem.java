package callalert;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A screen flash theme from the config's Themes list. res is the image it shows, read by type:
 * a drawable name ("resName"), a resource id ("resID") or an address ("url"); icon is a drawable.
 */
public class ThemeItem {
    private static List<ThemeItem> themes;
    public int id;
    public String key;
    public String type;
    public String res;
    public int icon;

    public static void fill(ThemeItem item, Map<String, ?> map) {
        item.id = ((Number) map.get("Id")).intValue();
        item.key = (String) map.get("Key");
        item.type = (String) map.get("Type");
        item.res = String.valueOf(map.get("Res"));
        Object icon = map.get("Icon");
        item.icon = icon == null ? 0 : drawableId(AppContextHolder.getContext(), (String) icon);
    }

    /**
     * The themes of the host's store, built once through ScreenFlashManager's creator and kept
     * until reload.
     */
    public static synchronized List<ThemeItem> loadAll() {
        if (themes == null) {
            ScreenFlashManager manager = ScreenFlashManager.getInstance();
            List<ThemeItem> items = new ArrayList<>();
            for (Object theme : manager.getHost().getStore().getThemes()) {
                items.add(manager.creator.createItem((Map<String, ?>) theme));
            }
            themes = items;
        }
        return themes;
    }

    public static synchronized void reload() {
        themes = null;
    }

    /**
     * null when no drawable has that name.
     */
    public static Drawable resolveDrawable(Context context, String name) {
        int id = drawableId(context, name);
        return id == 0 ? null : context.getDrawable(id);
    }

    private static int drawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
