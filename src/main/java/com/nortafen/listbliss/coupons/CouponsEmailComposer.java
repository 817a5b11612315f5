/*
 * Builds an HTML email listing the coupons the user chose to print and hands it to whichever email
 * app the user picks. run groups the coupons by provider. It then writes one bundled link for each
 * provider whose coupons are grouped, followed by one link per coupon for the other providers, all
 * pointing at the API host's redirect path. Whether a provider is bundled is read only from the
 * first coupon in its list. Provider order in the message follows HashMap iteration and is not
 * fixed.
 */
package com.nortafen.listbliss.coupons;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.nortafen.listbliss.util.LBConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponsEmailComposer implements Runnable
{
	/**
	 * Stored as given, not copied, so changes to the list before run is called show up in the
	 * email.
	 */
	private List<CouponsModel> coupons;
	private Context context;

	public CouponsEmailComposer(Context context, List<CouponsModel> couponsWithAds)
	{
		coupons = couponsWithAds;
		this.context = context;
	}

	private Intent createChooser(Intent emailIntent)
	{
		return Intent.createChooser(emailIntent, "Choose Email Client");
	}

	/**
	 * Returns a new builder each time, so callers can append coupon ids without ids from earlier
	 * calls piling up.
	 */
	private StringBuilder buildBaseUrl()
	{
		return new StringBuilder().append("http://").append(LBConstants.getApiHost()).append("/coupon/redirect/");
	}

	@Override
	public void run()
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Printable Coupons sent from ListEase");
		Map<String, List<CouponsModel>> providerCoupons = groupByProvider(coupons);
		StringBuilder messageBuffer = new StringBuilder();
		messageBuffer.append("<html><body>Here's a list of all the coupons you selected for print, broken out by provider.<br/><br/>Simply visit the links and print your coupons.<br/><br/>");

		appendProviderCoupons(messageBuffer, providerCoupons);
		messageBuffer.append("<br/>");
		appendCouponLinks(messageBuffer, providerCoupons);

		messageBuffer.append("The first time you print coupons you will need to install a driver on your computer to make it work. We're hard at work building ways to use your coupons directly from your phone, stay tuned! If you have any q's or suggestions, please contact us at <a href='http://support.example/'>http://support.example/</a><br/><br/>Your friend, <br/>Mr. Listo and team</html></body>");

		// Html.fromHtml turns the markup into styled text, so the body carries the links as spans
		// rather than raw tags.
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(messageBuffer.toString()));
		Intent chooser = createChooser(emailIntent);
		context.startActivity(chooser);
	}

	/**
	 * Handles the providers the bundled pass skipped. Each coupon gets its own link ending in its
	 * id, labelled with its name and, when provider names are shown, a "provider - " prefix.
	 */
	private void appendCouponLinks(StringBuilder messageBuffer, Map<String, List<CouponsModel>> providerCoupons)
	{
		for (Map.Entry<String, List<CouponsModel>> entry : providerCoupons.entrySet())
		{
			List<CouponsModel> couponsSublist = entry.getValue();

			// The empty check guards get(0) below; groupByProvider only creates a list when it
			// adds a coupon to it.
			if (couponsSublist.size() == 0)
				continue;
			CouponsModel modeledCoupon = couponsSublist.get(0);
			if (modeledCoupon.isGroupedByProvider())
				continue;

			for (CouponsModel coupon : couponsSublist)
			{
				StringBuilder buffer = buildBaseUrl();
				String couponUrl = buffer.append(coupon.getCouponId()).toString();
				messageBuffer.append("<a href='{coupon_url}'>{coupon_name}</a><br/><br/>".replace("{coupon_name}", new StringBuilder().append(LBConstants.showProviderNames() ? coupon.getProvider() + " - " : "")
						.append(coupon.getName()).toString()).replace("{coupon_url}", couponUrl));
			}
		}
	}

	private void appendProviderCoupons(StringBuilder messageBuffer, Map<String, List<CouponsModel>> providerCoupons)
	{
		for (Map.Entry<String, List<CouponsModel>> entry : providerCoupons.entrySet())
		{
			List<CouponsModel> couponsSublist = entry.getValue();
			String provider = entry.getKey();

			if (couponsSublist.size() == 0)
				continue;
			CouponsModel modeledCoupon = couponsSublist.get(0);
			if (!modeledCoupon.isGroupedByProvider())
				continue;

			appendProviderSection(messageBuffer, provider, couponsSublist);
		}
	}

	/**
	 * Writes one link whose path ends in all of the provider's ids joined by commas, then the
	 * provider line and one bullet per coupon name. For coupons with ids 11 and 12, the link ends
	 * in /coupon/redirect/11,12.
	 */
	private void appendProviderSection(StringBuilder emailBodyBuffer, String provider, List<CouponsModel> coupons)
	{
		StringBuilder bundledCouponsUrlBuffer = buildBaseUrl();
		StringBuilder couponsListBuffer = new StringBuilder();
		for (CouponsModel coupon : coupons)
		{
			// The list buffer is empty only before the first coupon, so it tells whether a comma
			// is needed; the URL buffer can't be used for this because it already holds the base
			// address.
			if (couponsListBuffer.length() > 0)
			{
				bundledCouponsUrlBuffer.append(",");
			}
			bundledCouponsUrlBuffer.append(coupon.getCouponId());
			couponsListBuffer.append(" *{coupon_name}<br/>".replace("{coupon_name}", coupon.getName()));
		}

		emailBodyBuffer.append("<a href='{coupon_url}'>Coupons Set</a><br/>".replace("{coupon_url}", bundledCouponsUrlBuffer.toString()))
				.append(LBConstants.showProviderNames() ? "from " + provider + "<br/>" : "");
		emailBodyBuffer.append(couponsListBuffer.toString());
	}

	/**
	 * Keys are the provider strings from getProvider, a null provider becomes its own key, and
	 * each list keeps the input order.
	 */
	private Map<String, List<CouponsModel>> groupByProvider(List<CouponsModel> coupons)
	{
		Map<String, List<CouponsModel>> providerCoupons = new HashMap<String, List<CouponsModel>>();
		for (CouponsModel coupon : coupons)
		{
			if (!providerCoupons.containsKey(coupon.getProvider()))
				providerCoupons.put(coupon.getProvider(), new ArrayList<CouponsModel>());
			providerCoupons.get(coupon.getProvider()).add(coupon);
		}
		return providerCoupons;
	}
}
