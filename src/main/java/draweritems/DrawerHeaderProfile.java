package draweritems;

import android.graphics.drawable.Drawable;

import drawerinterfaces.DrawerHeaderItem;
import drawertext.ArticleItem;

/**
 * The profile shown in the side menu's header: the user's name (or "not logged in") and a
 * picture.
 */
public class DrawerHeaderProfile implements DrawerHeaderItem {

    private long identifier = -1L;
    private ArticleItem name;
    private Drawable icon;

    public DrawerHeaderProfile withIdentifier(long identifier) {
        this.identifier = identifier;
        return this;
    }

    public DrawerHeaderProfile withName(String name) {
        this.name = new ArticleItem(name);
        return this;
    }

    public DrawerHeaderProfile withIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    @Override
    public long getIdentifier() {
        return identifier;
    }

    @Override
    public ArticleItem getName() {
        return name;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }
}
