/*
 * Shows a scrolling list of company business cards in which only cards marked open appear. Each
 * row carries the company logo, a QR code built from the card's URL, the name, the address and the
 * visit count. setList filters the incoming list, then either creates the adapter on its first
 * call or swaps the adapter's list and notifies it. getList and getItem read back through that
 * adapter and return null until setList has run. When the view leaves the window, the bitmaps held
 * by the visible rows' QR image views are passed to BitmapUtil.recycle.
 */
package reconstruction.controller.main.index.business_card.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garratia.sun.R;

import java.util.ArrayList;
import java.util.List;

import reconstruction.controller.main.index.business_card.model.CompanyBusinessCardBean;
import reconstruction.utils.DeviceUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.bitmap.BitmapUtil;
import reconstruction.utils.bitmap.QrCodeUtils;
import reconstruction.view.base.SingleLayoutListView;

public class CompanyMainListView extends SingleLayoutListView {

	/**
	 * Created by the first setList call and kept afterwards; it is null before that, which is why
	 * getList and getItem check it.
	 */
	private CompanyBCAdapter mCompanyAdapter;

	public CompanyMainListView(Context pContext, AttributeSet pAttrs,
			int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
	}

	public CompanyMainListView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public CompanyMainListView(Context pContext) {
		super(pContext);
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 */
	public void setList(List<CompanyBusinessCardBean> list) {
		// Stays null for a null or empty input, and the adapter then receives that null. Otherwise
		// a new list is built, so the caller's list is never modified: cards with isOpen true,
		// false, true give two rows.
		List<CompanyBusinessCardBean> cardList = null;
		if (!ListUtils.isEmpty(list)) {
			cardList = new ArrayList<CompanyBusinessCardBean>();
			for (CompanyBusinessCardBean cardBean : list) {
				if (cardBean.isOpen()) {
					cardList.add(cardBean);
				}
			}

		}

		// The first call builds and attaches the adapter; later calls reuse it, so the view keeps
		// one adapter and only redraws.
		if (mCompanyAdapter == null) {
			mCompanyAdapter = new CompanyBCAdapter(cardList);
			setAdapter(mCompanyAdapter);
		} else {
			mCompanyAdapter.setList(cardList);
			mCompanyAdapter.notifyDataSetChanged();
		}
	}

	public List<CompanyBusinessCardBean> getList() {
		return mCompanyAdapter == null ? null : mCompanyAdapter.getList();
	}

	public CompanyBusinessCardBean getItem(int position) {
		return mCompanyAdapter == null ? null : mCompanyAdapter
				.getItem(position);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		recycleQrBitmap();
	}

	/**
	 * 回收公司二维码的图片资源
	 */
	private void recycleQrBitmap() {
		List<CompanyBusinessCardBean> list = getList();
		if (!ListUtils.isEmpty(list)) {
			int size = list.size();
			// The loop is bounded by the data size, but getChildAt returns null past the last
			// attached row, so only rows on screen are touched. For example, 10 cards with 4 rows
			// showing gives at most 4 recycled bitmaps.
			for (int i = 0; i < size; i++) {
				View convertView = getChildAt(i);
				if (convertView != null) {
					Object tag = convertView.getTag();
					// Only rows whose tag is the ViewHolder set in getView are handled, and the QR
					// drawable is cast to BitmapDrawable to reach its bitmap.
					if (tag != null && tag instanceof ViewHolder) {
						Drawable drawable = ((ViewHolder) tag).companyQrCodeIV
								.getDrawable();
						if (drawable != null) {
							BitmapUtil.recycle(((BitmapDrawable) drawable)
									.getBitmap());
						}
					}
				}
			}
		}
	}

	private class CompanyBCAdapter extends BaseAdapter {

		private List<CompanyBusinessCardBean> list;
		private LayoutInflater mInflater;
		private BitmapUtil bitmapUtil;
		private QrCodeUtils mQrUtils;
		private int qrCodeWid;

		public CompanyBCAdapter(List<CompanyBusinessCardBean> list) {
			this.list = list;
			mInflater = LayoutInflater.from(getContext());
			bitmapUtil = BitmapUtil.getInstance(getContext());

			// The QR side is three fifths of the device width, multiplied before the integer
			// division: 1080 gives 1080*3/5 = 648. The same value configures QrCodeUtils and is
			// passed to every displayQrCode call.
			qrCodeWid = DeviceUtils.getDeviceWid(getContext()) * 3 / 5;
			mQrUtils = QrCodeUtils.getInstance(getContext(), qrCodeWid);

			// 设置默认图片
			Drawable logoDrawable = getResources().getDrawable(
					R.drawable.default_company_logo);
			// Logos show the default company logo both while loading and on failure; this is
			// configured before any row is drawn.
			bitmapUtil.configDefaultLoadingImage(logoDrawable);
			bitmapUtil.configDefaultLoadFailedImage(logoDrawable);
		}

		public List<CompanyBusinessCardBean> getList() {
			return list;
		}

		public void setList(List<CompanyBusinessCardBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return ListUtils.getCount(list);
		}

		@Override
		public CompanyBusinessCardBean getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are simply the row positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its annotated fields are injected once, with the holder
			// stored as the tag. Recycled rows reuse that holder, and recycleQrBitmap reads the
			// same tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_company_business_card_main_layout, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CompanyBusinessCardBean cardBean = getItem(position);
			// A null bean leaves a recycled row showing whatever it held before.
			if (cardBean != null) {
				// 公司的logo设置
				bitmapUtil.display(holder.cpmpanyLogoIV, cardBean.getLogo());

				// 设置二维码
				try {
					// A WriterException from encoding the URL is only printed, so the row still
					// gets its name, address and count, while the QR view keeps its previous
					// image.
					mQrUtils.displayQrCode(holder.companyQrCodeIV,
							cardBean.getUrl(), BarcodeFormat.QR_CODE, qrCodeWid);
				} catch (WriterException e) {
					e.printStackTrace();
				}

				// 公司名
				holder.companyNameTV.setText(cardBean.getName());

				// 公司地址
				holder.companyAddressTV.setText(cardBean.getAddress());

				// 访问计数
				holder.scanNumTV.setText(String.valueOf(cardBean
						.getVisitCount()));

			}
			return convertView;
		}
	}

	private class ViewHolder {

		@ViewInject(R.id.item_company_business_card_main_logoIV)
		ImageView cpmpanyLogoIV;

		@ViewInject(R.id.item_company_business_card_main_companyName)
		TextView companyNameTV;

		@ViewInject(R.id.item_company_business_card_main_companyAddress)
		TextView companyAddressTV;

		@ViewInject(R.id.item_company_business_card_main_qrCode)
		ImageView companyQrCodeIV;

		@ViewInject(R.id.item_company_business_card_main_scanNum)
		TextView scanNumTV;

		@ViewInject(R.id.item_company_business_card_main_click)
		TextView companyClickTV;

	}
}
