package unnamed;

parcelable Bookmark;
