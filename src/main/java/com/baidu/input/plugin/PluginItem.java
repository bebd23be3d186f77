/*
 * Extends PluginInfo with store listing data: links, summary, author, size, rank, install and
 * update state, and the chosen server version index. Items are built by one of several
 * constructors, each filling a different subset of fields, and later filled in through setters
 * such as updateDetails and setInfo. Fields a constructor does not set keep Java defaults of null,
 * 0 or false, except selectable, which starts true, and versionIndex, which starts at -1.
 */
package com.baidu.input.plugin;

public class PluginItem extends PluginInfo {

	protected String thumbUrl;

	protected String bannerUrl;

	protected String detailUrl;

	protected String summary;

	protected String iconUrl;

	protected String category;

	protected int size;

	protected String author;

	protected boolean paid;

	protected boolean ranked;

	protected int rank;

	protected boolean updatable;

	protected String updateUrl;

	protected boolean selectable = true;

	/**
	 * Set to NO_INSTALL by three constructors and to the given state by the one taking
	 * ExtendedPluginInfo; the nine-argument constructor leaves it null until setInstallState is
	 * called.
	 */
	protected InstallState installState;

	/* (nullable) the plugin's logo from its detail, saved as its menu icon */
	protected String logoUrl;

	/* index of the chosen entry in the server's version list, the plugin type; -1 while unset */
	protected int versionIndex = -1;

	/* (nullable) why the chosen version does not run on this input method */
	protected String unsupportedReason;

	public PluginItem(String pkgName) {
		super(pkgName);
		installState = InstallState.NO_INSTALL;
		ranked = false;
	}

	public PluginItem(String pkgName, String displayName, String version,
			String displayDescription, boolean _visible) {
		super(pkgName);
		this.displayName = displayName;
		category = version;
		this.description = displayDescription;
		installState = InstallState.NO_INSTALL;
		selectable = _visible;
	}

	/**
	 * Takes only the package name and name from info; every other field keeps its default.
	 */
	public PluginItem(ExtendedPluginInfo info, InstallState _installState) {
		super(info.packageName);
		displayName = info.name;
		installState = _installState;
	}

	/**
	 * A null icon keeps the store icon path that PluginInfo derived.
	 */
	public PluginItem(String pkgName, String desplayName, String author,
			String icon, int size) {
		super(pkgName);
		displayName = desplayName;
		this.author = author;
		if (icon != null) {
			storeIconPath = icon;
		}
		installState = InstallState.NO_INSTALL;
		this.size = size;
	}

	/**
	 * visible comes from the argument here, replacing the true set by PluginInfo.
	 */
	public PluginItem(String pkgName, String displayName, String author,
			String thumbUrl, String bannerUrl, String detailUrl,
			boolean featured, String displayDescription, boolean visible) {
		super(pkgName);
		this.displayName = displayName;
		this.author = author;
		this.thumbUrl = thumbUrl;
		this.bannerUrl = bannerUrl;
		this.detailUrl = detailUrl;
		this.paid = featured;
		this.description = displayDescription;
		this.visible = visible;
	}

	/**
	 * Also replaces iconUrl, which getDownloadUrl returns, and overwrites selectable with
	 * newBuild.
	 */
	public void updateDetails(int _size, String _iconUrl, String _summary,
			boolean newBuild) {
		size = _size;
		iconUrl = _iconUrl;
		summary = _summary;
		selectable = newBuild;
	}

	public void setInstallState(InstallState state) {
		installState = state;
	}

	public void setInfo(String _displayName, String _thumbUrl,
			String featuredUrl, String detailsUrl, String _description) {
		displayName = _displayName;
		thumbUrl = _thumbUrl;
		bannerUrl = featuredUrl;
		detailUrl = detailsUrl;
		description = _description;
	}

	/**
	 * rank changes only when _showRank is true, so hiding the rank keeps the old number; setRank
	 * changes it unconditionally.
	 */
	public void setRanked(boolean _showRank, int _rank) {
		this.ranked = _showRank;
		if (ranked) {
			rank = _rank;
		}
	}

	public void setUpdatable(boolean _updatable) {
		updatable = _updatable;
	}

	public void setSelectable(boolean case1) {
		this.selectable = case1;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	/** The link to the plugin's package, which updateDetails keeps as iconUrl. */
	public String getDownloadUrl() {
		return iconUrl;
	}

	/**
	 * Writes the same iconUrl field that getIconUrl and getDownloadUrl read, so the two getters
	 * always agree.
	 */
	public void setDownloadUrl(String url) {
		iconUrl = url;
	}

	public void setCategory(String _category) {
		category = _category;
	}

	public void setUpdateUrl(String _updateUrl) {
		updateUrl = _updateUrl;
	}

	public void setAuthor(String _author) {
		author = _author;
	}

	public void setRank(int _rank) {
		rank = _rank;
	}

	public int getSize() {
		return size;
	}

	public String getAuthor() {
		return author;
	}

	public boolean isPaid() {
		return paid;
	}

	public boolean isRanked() {
		return ranked;
	}

	public int getRank() {
		return rank;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public InstallState getInstallState() {
		return installState;
	}

	public String getCategory() {
		return category;
	}

	public String getSummary() {
		return summary;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public boolean isUpdatable() {
		return updatable;
	}

	public void setSize(int _size) {
		size = _size;
	}

	public void setSummary(String _summary) {
		summary = _summary;
	}

	public void setLogoUrl(String _logoUrl) {
		logoUrl = _logoUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setVersionIndex(int index) {
		versionIndex = index;
	}

	/**
	 * True once setVersionIndex gets 0 or more; setting -1 or less clears it again.
	 */
	public boolean hasPluginType() {
		return versionIndex >= 0;
	}

	/**
	 * Returns -1 while unset; check hasPluginType first.
	 */
	public int getPluginType() {
		return versionIndex;
	}

	public void setUnsupportedReason(String reason) {
		unsupportedReason = reason;
	}

	public String getUnsupportedReason() {
		return unsupportedReason;
	}

}
