package app.cartpanel.model;

/**
 * What a CartSource can hold as its current selection. An entry that is also a {@link ListItem}
 * can be shown in the panel's header list.
 */
public interface ListEntry {
}
