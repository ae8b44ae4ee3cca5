package drawerinterfaces;

import android.graphics.drawable.Drawable;

import drawertext.ArticleItem;

/**
 * A profile shown in the side menu's header: a name and a picture.
 */
public interface DrawerHeaderItem {

    long getIdentifier();

    ArticleItem getName();

    Drawable getIcon();
}
