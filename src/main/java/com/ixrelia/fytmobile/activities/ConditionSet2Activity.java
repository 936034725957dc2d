/*
 * Edits one HouseFinder's search conditions on a form and saves them. onCreate picks the finder,
 * either the configured default for the search type or the GPS finder handed over through the
 * application, and setFinder fills every control from it, showing or hiding rows by finder type.
 * The area, price, area-size and keyword buttons open dialogs that edit the finder directly, and
 * each dismiss listener re-renders only its own button. Spinner choices are written back only when
 * Search is pressed, which stores the finders through ConfigBean and finishes with RESULT_OK.
 */
package com.ixrelia.fytmobile.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import cn.ixrelia.android.comm.HouseFinder;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.beans.ConfigBean;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.widgets.DialogCondition;
import com.ixrelia.fytmobile.widgets.DialogSelectArea;

import java.util.Arrays;
import java.util.Vector;

public class ConditionSet2Activity extends Activity {
	/**
	 * Intent extra holding the int search type passed to ConfigBean.getDefaultFinder; it defaults
	 * to 1.
	 */
	public static final String STARTKEY = "SearchType";
	/**
	 * Intent extra choosing the GPS finder instead of the default one; it defaults to false.
	 */
	public static final String GPSSEARCH = "UseGPS";
	/**
	 * Request code whose results onActivityResult forwards to the open area dialog.
	 */
	public static final int GETHANAME_CODE = 101;

	/**
	 * When true, the area button is disabled rather than opening the area dialog.
	 */
	boolean useGPS = false;
	/**
	 * Shared by every handler; the dialogs write into it, and onRetainNonConfigurationInstance
	 * hands it over when the screen is made again.
	 */
	HouseFinder finder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.page_condition_2);

		// 获取参数
		Bundle b = getIntent().getExtras();
		// With no extras, finder is not set and the controls keep their layout defaults.
		if (b != null) {
			int searchtype = b.getInt(STARTKEY, 1);
			useGPS = b.getBoolean(GPSSEARCH, false);
			if (!useGPS) {
				HouseFinder defaultFinder = ConfigBean.Inst().getDefaultFinder(
						searchtype);
				setFinder(defaultFinder);
			} else {
				// The GPS finder is passed once through the application field and cleared, so a
				// later start cannot pick it up again. A screen made again, as on rotation, keeps
				// the one it had.
				setFinder(FytApplication.app.gpsFinder != null ? FytApplication.app.gpsFinder
						: (HouseFinder) getLastNonConfigurationInstance());
				FytApplication.app.gpsFinder = null;
			}
		}

		Button btnArea = (Button) findViewById(R.id.btn_area);
		if (!useGPS) {
			btnArea.setOnClickListener(btnAreaClicked);
		} else {
			btnArea.setEnabled(false);
		}

		Button btnAreaSize = (Button) findViewById(R.id.btn_areasize);
		btnAreaSize.setOnClickListener(btnAreaSizeClicked);

		Button btnPrice = (Button) findViewById(R.id.btn_price);
		btnPrice.setOnClickListener(btnPriceClicked);

		Button btnKeyword = (Button) findViewById(R.id.btn_keyword);
		btnKeyword.setOnClickListener(btnKeyWordClicked);

		Button btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(btnSearchClicked);

		Button btnReset = (Button) findViewById(R.id.btn_reset);
		btnReset.setOnClickListener(btnResetClicked);
	}

	/**
	 * Returns the current finder across a configuration change; the GPS branch of onCreate reads
	 * it back with getLastNonConfigurationInstance.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return finder;
	}

	void setSpinnerDataList(Spinner spinner, String[] items) {
		// The items are copied into a Vector that backs a new adapter, replacing any list the
		// spinner had.
		Vector<String> datalist = new Vector<String>(Arrays.asList(items));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				ConditionSet2Activity.this,
				R.layout.condition_spinner_textview, datalist);
		spinner.setAdapter(adapter);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	void reloadAreaType(HouseFinder finder) {
		boolean bsamecity = true;
		// CityJM holds a city code. Empty counts as the configured city; otherwise it is
		// compared case-insensitively.
		String fcityjm = finder.get(HouseFinder.CityJM);
		if (fcityjm.length() > 0) {
			if (!fcityjm.equalsIgnoreCase(ConfigBean.Inst().get("cityjm"))) {
				bsamecity = false;
			}
		}

		Button btnarea = (Button) findViewById(R.id.btn_area);
		int areatype = finder.getInt(HouseFinder.AreaType);
		// A place name is shown only when the finder's city matches the configured city.
		if (areatype == HouseFinder.UsePlace && bsamecity) {
			// 区域
			String haname = finder.get(HouseFinder.PlaceName);
			int rangeIndex = finder.getInt(HouseFinder.PlaceRange);
			// Bounded to 0..3 with ConfigBean.bound. 0 shows the name alone, and 1 to 3 append
			// sRange[index - 1], e.g. 2 gives name + " " + sRange[1].
			rangeIndex = ConfigBean.bound(0, rangeIndex, 3);
			if (rangeIndex == 0) {
				btnarea.setText(haname);
			} else {
				btnarea.setText(haname + " " + HouseFinder.sRange[rangeIndex - 1]);
			}
		} else if (areatype == HouseFinder.UseGPS) {
			int rangeIndex = finder.getInt(HouseFinder.GPSRange);
			// Bounded to 0..2 and used without an offset, e.g. 0 shows "GPS " + sRange[0].
			rangeIndex = ConfigBean.bound(0, rangeIndex, 2);
			btnarea.setText("GPS " + HouseFinder.sRange[rangeIndex]);
		} else if (bsamecity && finder.get(HouseFinder.AreaJM).length() > 0) {
			// The district is looked up under the configured city, which the bsamecity check has
			// already matched.
			String district = ConfigBean.Inst().citylistBean
					.getDistrictName(ConfigBean.Inst().get("cityjm"),
							finder.get(HouseFinder.AreaJM));
			if (district != null && district.length() > 0) {
				btnarea.setText(district);
			} else {
				// An area code with no district name is cleared from the finder, and the button
				// keeps its previous text.
				finder.set(HouseFinder.AreaJM, "");
			}
		} else {
			// Shown when no usable area condition applies, including a finder from another city.
			btnarea.setText("不限");
		}
	}

	void reloadPrice(HouseFinder finder) {
		Button btn = (Button) findViewById(R.id.btn_price);
		String unit;
		// Sale prices are in 万元, Lease in 元/月, and any other type in 元/㎡.
		if (finder.type == HouseFinder.Sale) {
			unit = "万元";
		} else if (finder.type == HouseFinder.Lease) {
			unit = "元/月";
		} else {
			unit = "元/㎡";
		}
		// Price is a min/max pair. Both zero or missing means "不限". A zero maximum means
		// open-ended: {100, 0} shows "100万元以上", while {100, 200} shows "100-200万元".
		int[] range = finder.getIntPair(HouseFinder.Price);
		if (range != null && range.length == 2 && (range[0] > 0 || range[1] > 0)) {
			if (range[1] == 0) {
				btn.setText(range[0] + unit + "以上");
			} else {
				btn.setText(range[0] + "-" + range[1] + unit);
			}
		} else {
			btn.setText("不限");
		}
	}

	void reloadAreaSize(HouseFinder finder) {
		// Area size applies only to Sale and Lease.
		if (finder.type != HouseFinder.Sale && finder.type != HouseFinder.Lease) {
			findViewById(R.id.wg_areasize).setVisibility(View.GONE);
		} else {
			View wg_areasize = findViewById(R.id.wg_areasize);
			wg_areasize.setVisibility(View.VISIBLE);

			Button btn = (Button) findViewById(R.id.btn_areasize);
			String unit = "㎡";
			// Uses the same min/max rule as price, e.g. {50, 0} shows "50㎡以上" and {50, 90} shows
			// "50-90㎡".
			int[] range = finder.getIntPair(HouseFinder.AreaSize);
			if (range != null && range.length == 2
					&& (range[0] > 0 || range[1] > 0)) {
				if (range[1] == 0) {
					btn.setText(range[0] + unit + "以上");
				} else {
					btn.setText(range[0] + "-" + range[1] + unit);
				}
			} else {
				btn.setText("不限");
			}
		}
	}

	/**
	 * Rebuilds every control from hf, so it needs the layout loaded first; Reset calls it again
	 * after clearing the finder.
	 */
	public void setFinder(HouseFinder hf) {
		finder = hf;

		// 设置搜索区域
		reloadAreaType(finder);

		// 设置房屋类型
		Spinner cbotype = (Spinner) findViewById(R.id.cbo_housetype);

		// HA finders list haType; all other types list slType.
		setSpinnerDataList(cbotype, finder.type == HouseFinder.HA ? HouseFinder.haType
				: HouseFinder.slType);
		int index = finder.getInt(HouseFinder.HouseType);
		// The stored index is bounded with ConfigBean.bound between 0 and the last item position
		// before it is selected.
		index = ConfigBean.bound(0, index, cbotype.getCount() - 1);
		cbotype.setSelection(index);

		// 设置房屋价格
		reloadPrice(finder);
		// 设置房屋面积
		reloadAreaSize(finder);

		// 住宅有室型
		if (finder.type == HouseFinder.Sale || finder.type == HouseFinder.Lease) {
			findViewById(R.id.wg_roomtype).setVisibility(View.VISIBLE);

			Spinner cboroomtype = (Spinner) findViewById(R.id.cbo_roomtype);
			setSpinnerDataList(cboroomtype, HouseFinder.roomType);
			int rt = finder.getInt(HouseFinder.RoomType);
			rt = ConfigBean.bound(0, rt, cboroomtype.getCount() - 1);
			cboroomtype.setSelection(rt);
		} else {
			findViewById(R.id.wg_roomtype).setVisibility(View.GONE);
		}

		// 合租
		if (finder.type == HouseFinder.Lease) {
			findViewById(R.id.wg_sharerent).setVisibility(View.VISIBLE);
			Spinner cbo = (Spinner) findViewById(R.id.cbo_sharerent);
			// Position 0 means no limit and 1 means shared rent only; the position is what Search
			// stores.
			String[] shareRentItems = { "不限", "只限合租" };
			setSpinnerDataList(cbo, shareRentItems);
			index = finder.getInt(HouseFinder.ShareRent);
			index = ConfigBean.bound(0, index, cbo.getCount() - 1);
			cbo.setSelection(index);
		} else {
			findViewById(R.id.wg_sharerent).setVisibility(View.GONE);
		}
		if (finder.type == HouseFinder.Sale || finder.type == HouseFinder.Lease) {
			findViewById(R.id.wg_source).setVisibility(View.VISIBLE);
			Spinner cbosource = (Spinner) findViewById(R.id.cbo_source);
			setSpinnerDataList(cbosource, HouseFinder.sourceType);
			int rt = finder.getInt(HouseFinder.SourceOrigin);
			rt = ConfigBean.bound(0, rt, cbosource.getCount() - 1);
			cbosource.setSelection(rt);
		} else {
			findViewById(R.id.wg_source).setVisibility(View.GONE);
		}

		// 关键字
		Button btnKeyword = (Button) findViewById(R.id.btn_keyword);
		String keyword = finder.get(HouseFinder.KeyWord);
		if (keyword != null) {
			btnKeyword.setText(keyword);
		} else {
			btnKeyword.setText("");
		}

		// 排序
		Spinner cbosort = (Spinner) findViewById(R.id.cbo_sort);
		// Sort lists differ by type; other types leave the sort spinner as it was.
		if (finder.type == HouseFinder.Sale || finder.type == HouseFinder.Lease) {
			setSpinnerDataList(cbosort, HouseFinder.slSort);
			int rt = finder.getInt(HouseFinder.Sort);
			rt = ConfigBean.bound(0, rt, cbosort.getCount() - 1);
			cbosort.setSelection(rt);
		} else if (finder.type == HouseFinder.HA) {
			setSpinnerDataList(cbosort, HouseFinder.haSort);
			int rt = finder.getInt(HouseFinder.Sort);
			rt = ConfigBean.bound(0, rt, cbosort.getCount() - 1);
			cbosort.setSelection(rt);
		}
	}

	/**
	 * Kept as a field so onActivityResult can pass a returned selection into the dialog that is
	 * still open.
	 */
	DialogSelectArea areaDialog;

	View.OnClickListener btnAreaClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			areaDialog = new DialogSelectArea(ConditionSet2Activity.this,
					finder);
			areaDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The dialog has edited finder directly, so only the button text needs
							// refreshing.
							reloadAreaType(finder);
						}
					});
			areaDialog.show();
		}
	};

	View.OnClickListener btnPriceClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogCondition dlg = new DialogCondition(
					ConditionSet2Activity.this, finder, DialogCondition.EmType.InputPrice);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					reloadPrice(finder);
				}
			});
			dlg.show();
		}
	};

	View.OnClickListener btnAreaSizeClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogCondition dlg = new DialogCondition(
					ConditionSet2Activity.this, finder, DialogCondition.EmType.InputAreaSize);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					reloadAreaSize(finder);
				}
			});
			dlg.show();
		}
	};

	View.OnClickListener btnKeyWordClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogCondition dlg = new DialogCondition(
					ConditionSet2Activity.this, finder, DialogCondition.EmType.InputKeyWord);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// 设置关键字
					Button btnKeyword = (Button) findViewById(R.id.btn_keyword);
					String keyword = finder.get(HouseFinder.KeyWord);
					if (keyword != null) {
						btnKeyword.setText(keyword);
					} else {
						btnKeyword.setText("");
					}
				}
			});
			dlg.show();
		}
	};

	View.OnClickListener btnSearchClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 获取房屋类型
			Spinner cbotype = (Spinner) findViewById(R.id.cbo_housetype);
			// Spinner positions reach the finder only here, while the dialog-edited fields are
			// already in it.
			int index = cbotype.getSelectedItemPosition();
			finder.set(HouseFinder.HouseType, index);
			if (finder.type == HouseFinder.Sale || finder.type == HouseFinder.Lease) {
				// 获取室型
				Spinner cboroomtype = (Spinner) findViewById(R.id.cbo_roomtype);
				index = cboroomtype.getSelectedItemPosition();
				finder.set(HouseFinder.RoomType, index);
			}

			// 合租
			if (finder.type == HouseFinder.Lease) {
				Spinner cbo = (Spinner) findViewById(R.id.cbo_sharerent);
				index = cbo.getSelectedItemPosition();
				finder.set(HouseFinder.ShareRent, index);
			}

			if (finder.type == HouseFinder.Sale || finder.type == HouseFinder.Lease) {
				Spinner cbosource = (Spinner) findViewById(R.id.cbo_source);
				index = cbosource.getSelectedItemPosition();
				finder.set(HouseFinder.SourceOrigin, index);
			}
			// 排序
			Spinner cbosort = (Spinner) findViewById(R.id.cbo_sort);
			// Sort is stored for every type, including types whose sort spinner setFinder left
			// unfilled.
			finder.set(HouseFinder.Sort, cbosort.getSelectedItemPosition());

			// 保存找房信息
			ConfigBean.Inst().serialFinders(ConditionSet2Activity.this);

			setResult(RESULT_OK);

			// 完成操作
			ConditionSet2Activity.this.finish();
		}
	};

	View.OnClickListener btnResetClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears the conditions in place, then re-renders every control from the emptied
			// finder.
			finder.clear();
			setFinder(finder);
		}
	};

	// 处理选择小区返回的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results are ignored unless they are OK and carry data.
		if (resultCode != RESULT_OK)
			return;

		if (data == null)
			return;

		if (requestCode == GETHANAME_CODE) {
			Bundle b = data.getExtras();
			if (b != null) {
				String id = b.getString("id");
				String name = b.getString("name");
				boolean hasgps = b.getBoolean("hasgps", false);
				// Both id and name must be non-empty, and hasgps defaults to false. If no area
				// dialog was ever opened, the result is dropped.
				if (id != null && id.length() > 0 && name != null
						&& name.length() > 0) {
					if (areaDialog != null) {
						areaDialog.setHA(id, name, hasgps);
					}
				}
			}
		}
	}
}
