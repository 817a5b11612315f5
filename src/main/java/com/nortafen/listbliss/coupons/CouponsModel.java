/*
 * Holds one coupon's display data and state flags, which are filled through setters and read by
 * the list adapter and the email composer. The four Boolean flags start false. The adapter uses
 * sectionHeader, lastInSection and selected to lay out and mark rows, and the composer uses
 * groupedByProvider to choose a bundled link.
 */
package com.nortafen.listbliss.coupons;

public class CouponsModel
{
	private String couponId;
	private String category;
	private String name;
	private String description;
	private String imageUrl;
	private String logoUrl;
	private String subtitle;
	private String provider;
	private String sectionTitle;
	/**
	 * When true for the first coupon of a provider, the email composer sends all of that
	 * provider's coupons as one bundled link instead of one link each.
	 */
	private Boolean groupedByProvider = false;
	/**
	 * Boxed Boolean: a null passed to setSelected is stored as is, and callers that test
	 * isSelected in a condition would then throw on unboxing.
	 */
	private Boolean selected = false;
	private Boolean sectionHeader = false;
	private Boolean lastInSection = false;

	public CouponsModel()
	{
	}

	/**
	 * Copies every field. The strings are immutable and the flags are replaced rather than
	 * changed, so later setters on either object don't affect the other.
	 */
	public CouponsModel(CouponsModel couponsModel)
	{
		couponId = couponsModel.getCouponId();
		category = couponsModel.getCategory();
		name = couponsModel.getName();
		description = couponsModel.getDescription();
		imageUrl = couponsModel.getImageUrl();
		logoUrl = couponsModel.getLogoUrl();
		subtitle = couponsModel.getSubtitle();
		provider = couponsModel.getProvider();
		sectionTitle = couponsModel.getSectionTitle();
		groupedByProvider = couponsModel.isGroupedByProvider();
		selected = couponsModel.isSelected();
		sectionHeader = couponsModel.isSectionHeader();
		lastInSection = couponsModel.isLastInSection();
	}

	public String getSectionTitle()
	{
		return sectionTitle;
	}

	public String getDescription()
	{
		return description;
	}

	public String getCouponId()
	{
		return couponId;
	}

	public String getName()
	{
		return name;
	}

	public Boolean isSectionHeader()
	{
		return sectionHeader;
	}

	public Boolean isLastInSection()
	{
		return lastInSection;
	}

	public Boolean isGroupedByProvider()
	{
		return groupedByProvider;
	}

	public Boolean isSelected()
	{
		return selected;
	}

	public String getProvider()
	{
		return provider;
	}

	public String getCategory()
	{
		return category;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public String getLogoUrl()
	{
		return logoUrl;
	}

	public void setSectionTitle(String sectionTitle)
	{
		this.sectionTitle = sectionTitle;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setCouponId(String couponId)
	{
		this.couponId = couponId;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setSectionHeader(Boolean sectionHeader)
	{
		this.sectionHeader = sectionHeader;
	}

	public void setLastInSection(Boolean lastInSection)
	{
		this.lastInSection = lastInSection;
	}

	public void setGroupedByProvider(Boolean groupedByProvider)
	{
		this.groupedByProvider = groupedByProvider;
	}

	public void setSelected(Boolean selected)
	{
		this.selected = selected;
	}

	public void setProvider(String provider)
	{
		this.provider = provider;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public void setLogoUrl(String logoUrl)
	{
		this.logoUrl = logoUrl;
	}
}
