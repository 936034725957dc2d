/*
 * Shows one detail row for a district: name, description, picture, and the average sale and lease
 * prices, each with a market image fetched over HTTP. UpdateDetailItem starts each image request
 * once and stores the returned id. onHttpResponse matches that id, decodes the bytes into the
 * DistrictItem, frees the download and refreshes the list. Each request field is 0 before the
 * request, the returned id while it is pending, and -1 once it is answered. getView uses this to
 * choose between the bitmap, an empty placeholder, or the inflated layout's default.
 */
package cn.ixrelia.android.resultitem;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixrelia.android.httpholder.HttpHolder;

import com.ixrelia.fytmobile.R;

public class DistrictDetailAdapter extends DetailAdapter {
	
	int reqSaleImage = 0;
	int reqLeaseImage = 0;
	
	public DistrictDetailAdapter(Context context,
			HttpHolder.HttpRegister httpreg,
			ResultItem _item, int iidx) {
		super(context, httpreg, _item, iidx);
	}
	
	@Override
	public void UpdateDetailItem()
	{
		super.UpdateDetailItem();
		
		DistrictItem di = (DistrictItem)resultitem;
		// The 0 guard stops repeated updates from sending duplicate requests; after a response
		// sets -1, no new request is made.
		if(reqSaleImage == 0 && di.salemarket != null && di.salemarket.length() > 0)
		{
			reqSaleImage = _httpReg.requestHttp(di.salemarket, this, null);
		}
		if(reqLeaseImage == 0 && di.leasemarket != null && di.leasemarket.length() > 0)
		{
			reqLeaseImage = _httpReg.requestHttp(di.leasemarket, this, null);
		}
	}
	
	class DistrictDetailItem extends DetailItem
	{
		class DistrictDetailItemView extends DetailItemView
		{

			public DistrictDetailItemView() {
				super();
				LayoutInflater layoutInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layoutInflater.inflate(R.layout.detail_district_summary, DistrictDetailItemView.this);
			}
		};
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DistrictItem item = (DistrictItem)resultitem;
			// A fresh view is inflated on each call instead of reusing convertView.
			DistrictDetailItemView v = new DistrictDetailItemView();
			
			TextView tv = (TextView)v.findViewById(R.id.txt_districttitle);
			tv.setText(item.name);
			
			TextView tv1 = (TextView)v.findViewById(R.id.summary_txt_11);
			tv1.setText(item.detail);

			ImageView imgview = (ImageView)v.findViewById(R.id.imageview);
			if(imgview != null)
			{
				if(resultitem.img != null)
				{
					imgview.setImageBitmap(resultitem.img);
				}
				else if(resultitem.imageReq<0)
				{
					imgview.setImageResource(R.drawable.empty);
				}
			}

			tv = (TextView)v.findViewById(R.id.txt_district_saleprice);
			tv.setText("二手房均价 ");
			tv1 = (TextView)v.findViewById(R.id.txt_district_saleprice1);
			tv1.setTextColor(DistrictDetailAdapter.CLR_LIST_MARK);
			tv1.setText(DistrictDetailAdapter.PriceFormat(formatType.Price).format(item.saleprice));
			tv = (TextView)v.findViewById(R.id.txt_district_saleprice2);
			tv.setText("元/㎡");
			
			imgview = (ImageView)v.findViewById(R.id.image_sale);
			if(imgview != null)
			{
				if(item.saleimage != null)
				{
					imgview.setImageBitmap(item.saleimage);
				}
				else if(reqSaleImage<0)
				{
					imgview.setImageResource(R.drawable.empty);
				}
			}

			tv = (TextView)v.findViewById(R.id.txt_district_leaseprice);
			tv.setText("租金均价 ");
			tv1 = (TextView)v.findViewById(R.id.txt_district_leaseprice1);
			tv1.setTextColor(DistrictDetailAdapter.CLR_LIST_MARK);
			tv1.setText(DistrictDetailAdapter.PriceFormat(formatType.LeasePrice).format(item.leaseprice));
			tv = (TextView)v.findViewById(R.id.txt_district_leaseprice2);
			tv.setText("元/月/㎡");

			imgview = (ImageView)v.findViewById(R.id.image_lease);
			if(imgview != null)
			{
				if(item.leaseimage != null)
				{
					imgview.setImageBitmap(item.leaseimage);
				}
				else if(reqLeaseImage<0)
				{
					imgview.setImageResource(R.drawable.empty);
				}
			}
			return v;
		}
		
	};

	@Override
	public void onHttpResponse(Integer idx, Integer err) {
		super.onHttpResponse(idx, err);
		DistrictItem di = (DistrictItem)resultitem;
		if(idx == reqSaleImage)
		{
			// The field is set to -1 before decoding, so a failed or unreadable response leads
			// getView to the placeholder.
			reqSaleImage = -1;
			if(err==0)
			{
				HttpHolder.DownloadItem it = HttpHolder.getInstance().getResult(idx);
				if(it.baos != null)
				{
					// decodeByteArray returns null for bytes it cannot decode, which leaves
					// saleimage null.
					di.saleimage = BitmapFactory.decodeByteArray(it.baos.toByteArray(), 0, it.baos.size());
				}
			}
			// The download is released once it has been used, and notifyDataSetChanged makes
			// getView run again with the new state.
			HttpHolder.getInstance().clear(idx);
			notifyDataSetChanged();
		}
		if(idx == reqLeaseImage)
		{
			reqLeaseImage = -1;
			if(err==0)
			{
				HttpHolder.DownloadItem it = HttpHolder.getInstance().getResult(idx);
				if(it.baos != null)
				{
					di.leaseimage = BitmapFactory.decodeByteArray(it.baos.toByteArray(), 0, it.baos.size());
				}
			}
			HttpHolder.getInstance().clear(idx);
			notifyDataSetChanged();
		}
		
	}

	@Override
	void loadItem() {
		// The district detail is a single row.
		DistrictDetailItem sdi = new DistrictDetailItem();
		vtDetailItems.add(sdi);
	}
	
}
