/*
 * Keeps a stack of list and detail adapters for house search results, and runs the HTTP requests
 * that fill them. searchResult, loadMore and searchDetail build the URLs, start HttpHolder
 * downloads with an XML DataProcessor, and store the request index in the adapter's httpidx.
 * onHttpResponse finds the adapter with that index, copies the processor's parsed output into it,
 * tells the listener when the top adapter finishes, and releases the holder slot. Requests
 * registered through requestHttp are instead routed via httpMaps to their own handler, but only
 * while that handler is still in the stack.
 */
package com.ixrelia.fytmobile.beans;

import android.content.Context;
import android.widget.Toast;

import cn.ixrelia.android.comm.HouseFinder;
import cn.ixrelia.android.comm.IMEIInfo;
import cn.ixrelia.android.httpholder.HttpHolder;
import cn.ixrelia.android.httpholder.HttpResponseEvent;
import cn.ixrelia.android.resultitem.DetailAdapter;
import cn.ixrelia.android.resultitem.DistrictDetailAdapter;
import cn.ixrelia.android.resultitem.HAItem;
import cn.ixrelia.android.resultitem.HAListAdapter;
import cn.ixrelia.android.resultitem.ListAdapter;
import cn.ixrelia.android.resultitem.ResultItem;
import cn.ixrelia.android.resultitem.StreetDetailAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ShowResultBean implements HttpResponseEvent, HttpHolder.HttpRegister
{
	/**
	 * Used to build adapters and to show toasts, so setContext has to be called before any search.
	 */
	Context _context;

	ResultListener listener = null;
	DetailAdapter.DetailActionListener actionListener = null;

	public interface ResultListener
	{
		public void onHttpStart();

		public void onHttpEnd();
	};

	public void setResultListener(ResultListener l)
	{
		listener = l;
	}

	public void setActionListener(DetailAdapter.DetailActionListener l)
	{
		actionListener = l;
	}

	/**
	 * Parses a detail response and feeds the first element child of the first resultlist into the
	 * item. Any failure resets haveDetail and records errMsg, which onHttpResponse shows as a
	 * toast.
	 */
	class DetailDataProcessor implements HttpHolder.DataProcessor
	{
		DetailDataProcessor(ResultItem it)
		{
			item = it;
		}

		ResultItem item;
		public String errMsg;

		public void onProcessData(ByteArrayOutputStream baos)
		{
			try
			{
				ByteArrayInputStream input = new ByteArrayInputStream(baos.toByteArray());

				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// reject DTDs where the parser supports it
				try
				{
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				}
				catch (Exception ignored)
				{
				}
				DocumentBuilder db = factory.newDocumentBuilder();
				Document dom = db.parse(input);

				// When there is no resultlist element, docEle is null and the loop below throws.
				// The catch block then handles it as a failed parse.
				Element docEle = (Element) dom.getElementsByTagName("resultlist").item(0);

				for (Node node = docEle.getFirstChild(); node != null; node = node.getNextSibling())
				{
					if ( node.getNodeType() == Node.ELEMENT_NODE )
					{
						Element st = (Element) node;
						item.setData(st);
						break;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				item.haveDetail = false;
				errMsg = e.getLocalizedMessage();
			}
		}

	}

	/**
	 * Parses a list response into one ResultItem per element child whose node name ConfigBean can
	 * create; names it cannot create are skipped. total and skip stay 0 when their attributes are
	 * absent. loadmore tells onHttpResponse whether to append or replace.
	 */
	class ListDataProcessor implements HttpHolder.DataProcessor
	{
		public int total = 0;
		public int skip = 0;

		public ListDataProcessor(boolean loadmore)
		{
			this.loadmore = loadmore;
		}

		public Vector<ResultItem> items;
		public boolean loadmore = false;

		public void onProcessData(ByteArrayOutputStream baos)
		{
			try
			{
				if ( items == null )
				{
					items = new Vector<ResultItem>();
				}

				ByteArrayInputStream input = new ByteArrayInputStream(baos.toByteArray());

				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// reject DTDs where the parser supports it
				try
				{
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				}
				catch (Exception ignored)
				{
				}
				DocumentBuilder db = factory.newDocumentBuilder();
				Document dom = db.parse(input);

				Element docEle = (Element) dom.getElementsByTagName("resultlist").item(0);

				String stotal = docEle.getAttribute("total");
				if ( stotal.length() > 0 )
				{
					total = Integer.parseInt(docEle.getAttribute("total"));
				}

				String sskip = docEle.getAttribute("skip");
				if ( sskip.length() > 0 )
				{
					skip = Integer.parseInt(docEle.getAttribute("skip"));
				}

				for (Node node = docEle.getFirstChild(); node != null; node = node.getNextSibling())
				{
					if ( node.getNodeType() == Node.ELEMENT_NODE )
					{

						Element st = (Element) node;
						int searchtype = ConfigBean.getSearchType(st.getNodeName());
						ResultItem item = ConfigBean.createItembyType(searchtype);

						if ( item != null )
						{
							item.setData(st);
							items.add(item);
						}
					}
				}

			}
			catch (Exception e)
			{
				// A parse failure leaves items empty or partly filled. onHttpResponse reports an
				// empty result as no data found.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Works as a navigation stack: the last element is the adapter currently shown, and popAdapter
	 * removes it.
	 */
	public Vector<ListAdapter> vtAdapters = new Vector<ListAdapter>();

	public void setContext(Context ctx)
	{
		_context = ctx;
	}

	public ShowResultBean()
	{
	}

	public void popAdapter()
	{
		if ( vtAdapters.isEmpty() == false )
		{
			// Only list adapters release their items through onClear before removal; detail and
			// related-list adapters are simply removed.
			ListAdapter ada = vtAdapters.lastElement();
			if ( ada.type == ListAdapter.emType.List )
			{
				//if list, clear objects
				if ( ada.lstItems != null )
				{
					for (int i = 0; i < ada.lstItems.size(); i++)
					{
						ResultItem it = ada.lstItems.elementAt(i);
						it.onClear();
					}
				}
			}

			vtAdapters.remove(vtAdapters.size() - 1);
		}
	}

	public void searchResult(HouseFinder hf, boolean refresh)
	{
		ListAdapter ada;
		// A refresh reuses the top adapter only when it is a list for the same finder type.
		// Otherwise a new list adapter is pushed.
		if ( refresh && !vtAdapters.isEmpty() && vtAdapters.lastElement().type == ListAdapter.emType.List && vtAdapters.lastElement().finder.type == hf.type)
		{
			ada = vtAdapters.lastElement();
		}
		else
		{
			ada = ConfigBean.getListAdapter(hf.type, _context, this);
			ada.type = ListAdapter.emType.List;
			vtAdapters.add(ada);
		}

		ada.finder = hf;
		// The page is reset to 1 here, and loadMore increments it from this value.
		ada.page = 1;

		String surl = ConfigBean.getSearchUrl(ConfigBean.Inst().get("cityjm"), hf.type, 1);

		// For a first search this builds base?page=1&percount=40&<finder params>.
		surl += "?page=1";
		surl += "&percount=40";

		String param = hf.buildUrl();
		if ( param != null && param.length() > 0 )
		{
			surl += "&";
			surl += param;
		}

		// httpidx is what lets onHttpResponse match this response to the adapter.
		ada.httpidx = HttpHolder.getInstance().get(surl, this, new ListDataProcessor(false));

		if ( listener != null )
		{
			listener.onHttpStart();
		}
	}

	public boolean searchDetail(ResultItem item, int type)
	{
		DetailAdapter detailada;
		boolean result = true;

		if ( item == null )
		{
			result = false;
		}
		else
		{
			// Types 5 and 4 get street and district adapters; every other type gets the generic
			// detail adapter.
			if ( type == 5 )
			{
				detailada = new StreetDetailAdapter(_context, this, item, type);
			}
			else if ( type == 4 )
			{
				detailada = new DistrictDetailAdapter(_context, this, item, type);
			}
			else
			{
				detailada = new DetailAdapter(_context, this, item, type);
			}
			detailada.type = ListAdapter.emType.Detail;
			detailada.setActionListener(actionListener);

			// Set before the request, so later calls for this item do not fetch again;
			// DetailDataProcessor or a failed download clears it.
			if ( !item.haveDetail )
			{
				item.haveDetail = true;
				String surl = ConfigBean.getSearchUrl(ConfigBean.Inst().get("cityjm"), type, 2);
				surl += "?id=";
				surl += item.id;
				surl += "&sn=";
				surl += IMEIInfo.getInstance().imei();

				detailada.httpidx = HttpHolder.getInstance().get(surl, this, new DetailDataProcessor(item));

				if ( listener != null )
				{
					listener.onHttpStart();
				}
			}

			// The adapter is pushed even when no request was started because the item already had
			// its detail.
			vtAdapters.add(detailada);
		}

		return result;
	}

	public void showRelateHAItem(HAItem haitem, String name)
	{
		HAListAdapter ada = new HAListAdapter(_context, this);
		ada.type = ListAdapter.emType.RelateHAList;
		vtAdapters.add(ada);

		for (int i = 0; i < haitem.relateItem.aItems.size(); i++)
		{
			// Only groups whose name matches, ignoring case, are copied. If several groups match,
			// the last one's items replace the earlier ones; if none match, the pushed adapter
			// stays empty.
			if ( name.equalsIgnoreCase(haitem.relateItem.aItems.elementAt(i).name) )
			{
				Vector<ResultItem> vt = new Vector<ResultItem>();
				for (int j = 0; j < haitem.relateItem.aItems.elementAt(i).items.size(); j++)
				{
					vt.add(haitem.relateItem.aItems.elementAt(i).items.elementAt(j));
				}

				ada.setListItems(vt, vt.size());
			}
		}
	}

	public void loadMore()
	{
		ListAdapter ada = vtAdapters.lastElement();
		// Adapters without a finder, such as detail and related lists, make this a no-op.
		if ( ada.finder != null )
		{
			String surl = ConfigBean.getSearchUrl(ConfigBean.Inst().get("cityjm"), ada.finder.type, 1);

			// The page is incremented before the URL is built, so after page 1 the request asks
			// for ?page=2.
			ada.page++;
			surl += "?page=";
			surl += ada.page;
			surl += "&percount=40";

			String param = ada.finder.buildUrl();
			if ( param != null && param.length() > 0 )
			{
				surl += "&";
				surl += param;
			}

			ada.httpidx = HttpHolder.getInstance().get(surl, this, new ListDataProcessor(true));

			if ( listener != null )
			{
				listener.onHttpStart();
			}
		}
	}

	/*
	 * idx : 下载列表ID, err ： http error id
	 */
	HashMap<Integer, HttpResponseEvent> httpMaps = new HashMap<Integer, HttpResponseEvent>();

	public void onHttpResponse(Integer idx, Integer err)
	{
		// Indexes not in httpMaps come from this class's own list and detail requests, and are
		// matched to an adapter by httpidx.
		if ( !httpMaps.containsKey(idx) )
		{
			// A detail whose download failed is fetched again by a later searchDetail, even if
			// its adapter is gone.
			HttpHolder.DownloadItem failed = HttpHolder.getInstance().getResult(idx);
			if ( err != 0 && failed != null && failed.processor instanceof DetailDataProcessor )
			{
				((DetailDataProcessor) failed.processor).item.haveDetail = false;
			}
			ListAdapter adapter = null;
			int index = -1;
			// Searches from the top of the stack and stops at the first adapter with the matching
			// index.
			for (int i = vtAdapters.size() - 1; i >= 0; i--)
			{
				ListAdapter ada = vtAdapters.elementAt(i);
				if ( ada.httpidx == idx )
				{
					adapter = ada;
					index = i;
					break;
				}
			}

			// The adapter was already popped, so the response is dropped and only its slot is
			// released.
			if ( adapter == null )
			{
				HttpHolder.getInstance().clear(idx);
				return;
			}

			HttpHolder.DownloadItem item = HttpHolder.getInstance().getResult(idx);
			if ( item != null )
			{
				if ( err != 0 )
				{
					adapter.setErrMsg(item.info);
				}
				else
				{
					adapter.setErrMsg(null);

					if ( adapter.type == ListAdapter.emType.List )
					{
						// List adapters take only ListDataProcessor output, so other processors
						// leave them unchanged.
						if ( item.processor instanceof ListDataProcessor )
						{
							ListDataProcessor processor = (ListDataProcessor) item.processor;

							if ( processor.items == null || processor.items.isEmpty() )
							{
								// An empty first page clears the adapter and shows a toast. An
								// empty load-more only shows a toast and keeps the rows already
								// loaded.
								if ( processor.loadmore )
								{
									Toast.makeText(_context, "没有更多符合条件的数据", Toast.LENGTH_LONG).show();
								}
								else
								{
									Toast.makeText(_context, "没有找到符合条件的数据", Toast.LENGTH_LONG).show();
									adapter.clearItems();
								}
							}
							else
							{
								if ( processor.loadmore )
								{
									adapter.addListItems(processor.items, processor.total);
								}
								else
								{
									adapter.setListItems(processor.items, processor.total);
								}
							}
						}
					}
					else if ( item.processor instanceof DetailDataProcessor )
					{
						DetailDataProcessor p = (DetailDataProcessor) item.processor;
						{
							if ( p.errMsg != null )
							{
								Toast.makeText(_context, p.errMsg, 1000).show();
							}
							else
							{
								adapter.UpdateDetailItem();
							}
						}
					}
				}
			}

			// onHttpEnd fires only when the responding adapter is at the top of the stack. A
			// response for a covered adapter does not end the visible progress.
			if ( index == vtAdapters.size() - 1 )
			{
				if ( listener != null )
				{
					listener.onHttpEnd();
				}
			}

			HttpHolder.getInstance().clear(idx);
		}
		else
		{
			// 特殊处理，在DetailAdapter等需要特殊响应的地方，触发。
			HttpResponseEvent e = httpMaps.get(idx);
			// The response is forwarded only while its handler is still an adapter in the stack;
			// otherwise just the slot is released. The mapping is removed in both cases.
			if ( vtAdapters.contains(e) )
			{
				e.onHttpResponse(idx, err);
			}
			else
			{
				HttpHolder.getInstance().clear(idx);
			}

			httpMaps.remove(idx);
		}
	}

	@Override
	public int requestHttp(String url, HttpResponseEvent e, HttpHolder.DataProcessor processor)
	{
		int idx;

		// With a processor the response is parsed by it; without one it is a plain download.
		// Either way this bean receives the callback, and httpMaps routes it to e.
		if ( processor != null )
		{
			idx = HttpHolder.getInstance().get(url, this, processor);
		}
		else
		{
			// normal download
			idx = HttpHolder.getInstance().get(url, this, false);
		}

		httpMaps.put(idx, e);
		return idx;
	}

}
