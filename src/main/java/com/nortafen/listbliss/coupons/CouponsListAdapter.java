/*
 * Shows coupons as selectable rows and tracks which ones the user picked. getView binds each row
 * from the backing list and stores a fresh holder as the row's tag. It attaches the shared static
 * toggleListener once per inflated row, and the listener flips the coupon in that holder and swaps
 * the check image in place. Selection lives on the CouponsModel objects themselves: deselectAll
 * and selectMatching change it, and getSelectedCoupons reads it and returns copies.
 */
package com.nortafen.listbliss.coupons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortafen.appswitcher.sidemenu.utils.ImageManager;
import com.nortafen.listbliss.util.LBConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shopping.list.grocery.recipes.coupons.R;

public class CouponsListAdapter extends ArrayAdapter<CouponsModel>
{
	private LayoutInflater inflater;
	/**
	 * Same list object passed to the ArrayAdapter superclass, so selection flags set here are seen
	 * by both.
	 */
	private ArrayList<CouponsModel> coupons;
	private ImageManager imageManager;

	public CouponsListAdapter(Context context, int textViewResourceId, ArrayList<CouponsModel> coupons)
	{
		super(context, textViewResourceId, coupons);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.coupons = coupons;

		// images are cached for one day
		imageManager = new ImageManager(context, 86400000L);
	}

	public void deselectAll()
	{
		for (CouponsModel coupon : coupons)
		{
			coupon.setSelected(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Matches on coupon id, so the given models need not be the same objects as the adapter's.
	 * Coupons not in the list keep their current state, and since no refresh is requested here,
	 * rows show the change when next bound.
	 */
	public void selectMatching(List<CouponsModel> coupons)
	{
		Map<String, CouponsModel> couponMap = new HashMap<String, CouponsModel>();
		for (CouponsModel coupon : coupons)
		{
			couponMap.put(coupon.getCouponId(), coupon);
		}

		for (CouponsModel coupon : this.coupons)
		{
			if (couponMap.containsKey(coupon.getCouponId()))
			{
				coupon.setSelected(true);
			}
		}
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	/**
	 * Static and stateless: it works for any row because it reads the coupon from the holder that
	 * getView last put in the tag, and it updates only that row's check image.
	 */
	public static View.OnClickListener toggleListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			CouponItemViewHolder item = (CouponItemViewHolder) v.getTag();
			item.coupon.setSelected(!item.coupon.isSelected());
			ImageView selectedImage = (ImageView) v.findViewById(R.id.couponSelectedImage);
			selectedImage.setImageResource(item.coupon.isSelected() ? R.drawable.checked_circle : R.drawable.unchecked_circle);
		}
	};

	/**
	 * Returns copies made with the copy constructor, so setting flags on the returned models
	 * doesn't reach the adapter's list, and the reverse holds too.
	 */
	public List<CouponsModel> getSelectedCoupons()
	{
		List<CouponsModel> selectedCoupons = new ArrayList<CouponsModel>();
		for (CouponsModel couponWithAds : coupons)
		{
			if (couponWithAds.isSelected())
				selectedCoupons.add(new CouponsModel(couponWithAds));
		}
		return selectedCoupons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		if (row == null)
		{
			row = inflater.inflate(R.layout.coupon_item, parent, false);
			// The listener is attached only when a row is inflated. Recycled rows keep it, and the
			// tag set below points it at the current coupon.
			row.setOnClickListener(toggleListener);
			row.setClickable(true);
		}

		// Only the first row shows the top block. The else branch restores it because row views
		// are recycled between positions.
		if (position != 0)
			row.findViewById(R.id.CouponsTop).setVisibility(View.GONE);
		else
			row.findViewById(R.id.CouponsTop).setVisibility(View.VISIBLE);

		CouponsModel coupon = coupons.get(position);
		// A new holder is made on every bind rather than reused from the tag, so every view is
		// looked up again.
		CouponItemViewHolder holder = new CouponItemViewHolder();

		holder.sectionHeader = (RelativeLayout) row.findViewById(R.id.SectionHeader);
		holder.sectionHeaderText = (TextView) row.findViewById(R.id.SectionHeaderText);
		// Header and dashed-line visibility are set in both branches so a recycled row doesn't
		// keep the state of the coupon it showed before.
		if (coupon.isSectionHeader())
		{
			holder.sectionHeader.setVisibility(View.VISIBLE);
			holder.sectionHeaderText.setText(coupon.getSectionTitle());
		}
		else
		{
			holder.sectionHeader.setVisibility(View.GONE);
		}

		if (coupon.isLastInSection())
		{
			row.findViewById(R.id.dashedLine).setVisibility(View.GONE);
		}
		else
		{
			row.findViewById(R.id.dashedLine).setVisibility(View.VISIBLE);
		}

		holder.couponImage = (ImageView) row.findViewById(R.id.CouponImage);
		holder.nameView = (TextView) row.findViewById(R.id.CouponName);
		holder.descriptionView = (TextView) row.findViewById(R.id.CouponDescription);

		row.setTag(holder);

		StringBuilder nameBuilder = new StringBuilder();
		if (LBConstants.showProviderNames())
			nameBuilder.append(coupon.getProvider()).append(" - ");
		nameBuilder.append(coupon.getName());

		holder.nameView.setText(nameBuilder);
		holder.descriptionView.setText(coupon.getDescription());

		holder.couponImage.setTag(coupon.getImageUrl());

		imageManager.displayImage(coupon.getImageUrl(), holder.couponImage, R.drawable.coupon_icon);
		holder.coupon = coupon;
		holder.selectedImage = (ImageView) row.findViewById(R.id.couponSelectedImage);
		// Sets the check image from the coupon's current selection, so a recycled row never shows
		// the previous coupon's mark.
		holder.refreshSelectedImage();
		return row;
	}

	public static class CouponItemViewHolder
	{
		RelativeLayout sectionHeader;
		TextView sectionHeaderText;
		ImageView couponImage;
		ImageView selectedImage;
		TextView nameView;
		TextView descriptionView;
		CouponsModel coupon;

		public void refreshSelectedImage()
		{
			selectedImage.setImageResource(coupon.isSelected() ? R.drawable.checked_circle : R.drawable.unchecked_circle);
		}
	}
}
