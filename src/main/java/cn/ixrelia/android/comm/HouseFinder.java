/*
 * Holds house-search filters as string values keyed by integer constants, and turns them into
 * either a slash-separated caption for display or a query string for the search service. The type
 * field selects one of three search kinds, which decides which filters the caption and the query
 * include and which label and code tables apply. Values go in through the set overloads. They come
 * out through get, getInt and getIntPair, which turn missing or bad values into "", -1 or {0, 0}.
 * Both getCaption and buildUrl compare the stored CityJM with the configured city and drop place
 * and district filters when they differ. serial and restore write and read the same binary layout,
 * so a search can be saved and reloaded.
 */
package cn.ixrelia.android.comm;

import android.net.Uri;

import com.ixrelia.fytmobile.beans.ConfigBean;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class HouseFinder
{
   /**
    * The three search kinds that type is compared against. Sale, Lease and HA are aliases for the
    * same values 1, 2 and 3.
    */
   public static final int SearchList = 1;

   public static final int SearchDetail = 2;

   public static final int SearchImage = 3;

   public static final int Sale = SearchList;

   public static final int Lease = SearchDetail;

   public static final int HA = SearchImage;

   /**
    * Keys into params. District, Street and PlaceID reuse the numbers of GPSLon, GPSRange and Co,
    * so either name reads and writes the same entry.
    */
   public static final int AreaType = 1;

   public static final int AreaJM = 2;

   public static final int GPSLat = 3;

   public static final int GPSLon = 4;

   public static final int GPSRange = 5;

   public static final int Co = 6;

   public static final int District = 4;

   public static final int Street = 5;

   public static final int PlaceID = 6;

   public static final int PlaceName = 7;

   public static final int PlaceRange = 8;

   public static final int HouseType = 9;

   public static final int Price = 10;

   public static final int AreaSize = 11;

   public static final int RoomType = 12;

   public static final int ShareRent = 13;

   public static final int KeyWord = 14;

   public static final int Floor = 15;

   public static final int SourceOrigin = 16;

   public static final int Sort = 17;

   public static final int CityJM = 18;

   /**
    * Values stored under AreaType that choose how the location is given: by district code
    * (AreaJM), by GPS coordinates, or by a named place.
    */
   public static final int UseArea = 1;

   public static final int UseGPS = 2;

   public static final int UsePlace = 3;

   /**
    * Labels for image searches. haType2 holds the haclcode sent by buildUrl at the same index.
    */
   public static final String[] haType =
   {"楼盘小区", "商业", "医疗", "教育", "宾馆", "餐饮娱乐", "公共场所", "站场码头", "服务", "地名", "其它"};

   public static final String[] haType2 =
   {"pa", "sa", "hp", "ed", "ht", "rg", "gz", "cz", "se", "dm", "ot"};

   /**
    * Property kinds for list and detail searches. slType2 gives the proptype code at the same
    * index.
    */
   public static final String[] slType =
   {"住宅", "商铺", "写字楼"};

   public static final String[] slType2 =
   {"11", "22", "21"};

   /**
    * RoomType index 0 adds nothing to the caption or the query. buildUrl sends 1 to 4 as br and 5
    * as bldgcode=21.
    */
   public static final String[] roomType =
   {"不限", "一室", "二室", "三室", "三室以上", "别墅"};

   /**
    * sourceType2 gives the offer code at the same index. Index 0 is never sent, because buildUrl
    * adds offer only for values above 0.
    */
   public static final String[] sourceType =
   {"不限", "个人", "中介", "开发商"};

   public static final String[] sourceType2 =
   {"", "0", "1", "2"};

   /**
    * Sort labels for image searches, and for list and detail searches below. haSort1 and slSort1
    * hold the ob code at the same index, and index 0 sends no ob.
    */
   public static final String[] haSort =
   {"默认", "平均售价(升序)", "平均售价(降序)"};

   public static final String[] haSort1 =
   {"", "p1", "p2"};

   public static final String[] slSort =
   {"默认", "面积(降序)", "面积(升序)", "单价(降序)", "单价(升序)", "总价(降序)", "总价(升序)", "发布时间"};

   public static final String[] slSort1 =
   {"", "2", "3", "4", "5", "6", "7", "9"};

   /**
    * Radius options in metres, parallel to the labels in sRange and sRange2. A PlaceRange of 1 to
    * 3 picks index range-1, while GPSRange is used directly as index 0 to 2.
    */
   public static final int[] aRange =
   new int[] { 500, 1000, 2000 };

   public static final String[] sRange =
   {"周边500M", "周边1KM", "周边2KM"};

   public static final String[] sRange2 =
   {"500M", "1KM", "2KM"};

   /**
    * One of SearchList, SearchDetail or SearchImage. Any other value drops the house type and the
    * other kind-specific filters from both the caption and the query.
    */
   public int type = 1;

   public String name = null;

   /**
    * Numbers are stored as text and parsed on read. Ranges are stored as "low-high".
    */
   public HashMap<Integer, String> params = new HashMap<Integer, String>();

   /**
    * Replaces this finder's non-location filters with those of hf, leaving area, place, GPS and
    * keyword entries as they were. Each listed key is removed and then set from hf.get. Because
    * get returns "" rather than null, keys that hf lacks are stored as "", which get and getInt
    * treat the same as absent.
    */
   public void CopyParam(HouseFinder hf)
   {
      // A null source leaves this finder unchanged.
      if (hf == null)
         return;
      int[] params =
      {HouseType, Price, AreaSize, RoomType, ShareRent, Floor, SourceOrigin, Sort};
      for (int i = 0; i < params.length; i++)
      {
         this.params.remove(params[i]);
      }
      for (int i = 0; i < params.length; i++)
      {
         String v = hf.get(params[i]);
         if (v != null)
         {
            this.params.put(params[i], v);
         }
      }
   }

   /**
    * In GPS mode, the mode and the three GPS entries are kept, so a cleared search still centres
    * on the same position. A missing GPS entry reads as "" and is stored back as "".
    */
   public void clear()
   {
      if (getInt(AreaType) == UseGPS)
      {
         String strlat = get(GPSLat);
         String strlon = get(GPSLon);
         String strrange = get(GPSRange);
         params.clear();
         set(AreaType, UseGPS);
         set(GPSLat, strlat);
         set(GPSLon, strlon);
         set(GPSRange, strrange);
      }
      else
         params.clear();
   }

   /**
    * Never returns null: a missing key yields "", which callers test with length().
    */
   public String get(int key)
   {
      String v = params.get(key);
      if (v == null)
         v = "";
      return v;
   }

   /**
    * Returns -1 when the key is missing, empty or not an integer. For example, "abc" gives -1 and
    * "12" gives 12.
    */
   public int getInt(int key)
   {
      int v = -1;
      try
      {
         String s = get(key);
         if (s.length() > 0)
            v = Integer.parseInt(s);
      }
      catch (Exception e)
      {
      }
      return v;
   }

   /**
    * Parses a range stored as "low-high" into {low, high}, where an empty side counts as 0. For
    * example, "-200" gives {0, 200} and "50-120" gives {50, 120}. A missing key or any parse
    * failure leaves {0, 0}.
    */
   public int[] getIntPair(int key)
   {
      int[] pair = new int[2];
      pair[0] = pair[1] = 0;
      try
      {
         String s = get(key);
         String[] strings = s.split("-");
         int i = 0, j = 0;
         if (strings[0].length() > 0)
         {
            i = Integer.parseInt(strings[0]);
         }
         if (strings[1].length() > 0)
         {
            j = Integer.parseInt(strings[1]);
         }
         pair[0] = i;
         pair[1] = j;
      }
      catch (Exception e)
      {
      }
      return pair;
   }

   public void set(int key, String value)
   {
      params.put(key, value);
   }

   /**
    * Locale.US keeps the decimal separator as '.', and the ##.#### pattern keeps at most four
    * fraction digits, e.g. 31.2345678f is stored as "31.2346". If formatting throws, the previous
    * value stays.
    */
   public void set(int key, float value)
   {
      try
      {
         NumberFormat ff = NumberFormat.getInstance(Locale.US);
         if( ff instanceof DecimalFormat )
         {
            DecimalFormat df=(DecimalFormat)ff;
            df.applyPattern("##.####");
            params.put(key, df.format(value));
         }
         else
         {
            params.put(key, ff.format(value));
         }
      }
      catch (Exception e)
      {
      }
   }

   public void set(int key, int value)
   {
      params.put(key, Integer.toString(value));
   }

   /**
    * Joins the set filters with "/", such as place, house type, price range and keywords, and
    * skips filters that are unset.
    */
   public String getCaption()
   {
      boolean bsamecity=true;
      String cityjm = ConfigBean.Inst().get("cityjm");
      String mycityjm = get(CityJM);
      // A finder with no CityJM counts as the configured city. One with a different code loses its
      // place and district parts, though a GPS location is still shown.
      if( mycityjm != null && mycityjm.length() > 0 )
      {
         if (!mycityjm.equalsIgnoreCase(cityjm))
            bsamecity = false;
      }
      StringBuilder sb = new StringBuilder();
      int howtouse = getInt(AreaType);
      if (howtouse == UsePlace && bsamecity)
      {
         // A PlaceRange of 1 to 3 adds the label sRange2[range-1], e.g. 2 gives "(1KM)". Otherwise
         // only the place name appears.
         int range = getInt(PlaceRange);
         range = ConfigBean.bound(0, range, sRange2.length);
         sb.append(get(PlaceName));
         if (range > 0)
         {
            sb.append("(").append(sRange2[range - 1]).append(")");
         }
         sb.append("/");
      }
      else if (howtouse == UseGPS)
      {
         // GPSRange is a 0-based index into sRange2, unlike PlaceRange, so 1 shows "(1KM)" here as
         // well.
         int range = getInt(GPSRange);
         range = ConfigBean.bound(0, range, sRange2.length - 1);
         sb.append("GPS").append("(").append(sRange2[range]).append(")").append("/");
      }
      else if (bsamecity)
      {
         String areajm = get(HouseFinder.AreaJM);
         if (areajm.length() > 0)
         {
            ConfigBean conf = ConfigBean.Inst();
            // The district name is looked up with the configured city code. bsamecity guarantees
            // it equals any CityJM stored here.
            String n = conf.citylistBean.getDistrictName(cityjm, areajm);
            if (n != null && n.length() > 0)
               sb.append(n).append("/");
         }
      }

      if (type == SearchList || type == SearchDetail)
      {
         // An unset HouseType reads as -1 and is passed through ConfigBean.bound before it is used
         // as an index.
         int t = getInt(HouseType);
         t = ConfigBean.bound(0, t, slType.length - 1);
         sb.append(slType[t]).append("/");
      }
      else if (type == SearchImage)
      {
         int t = getInt(HouseType);
         t = ConfigBean.bound(0, t, haType.length - 1);
         sb.append(haType[t]).append("/");
      }

      int i = 0, j = 0;
      // Price is shown only when either end is above zero, and the unit depends on type. For
      // example, SearchList with "100-200" appends "100-200万". A zero upper end writes the low
      // value, then the unit, then "以上".
      int[] pair = getIntPair(Price);
      if (pair != null && pair.length == 2)
      {
         i = pair[0];
         j = pair[1];
      }
      if (i > 0 || j > 0)
      {
         String unit = "";
         if (type == SearchList)
            unit = "万";
         else if (type == SearchDetail)
            unit = "元/月";
         else
            unit = "元/㎡";
         sb.append(i);
         if (j > 0)
            sb.append("-").append(j).append(unit);
         else
            sb.append(unit).append("以上");
         sb.append("/");
      }

      if (type == SearchList || type == SearchDetail)
      {
         i = 0;
         j = 0;
         pair = getIntPair(AreaSize);
         if (pair != null && pair.length == 2)
         {
            i = pair[0];
            j = pair[1];
         }
         if (i > 0 || j > 0)
         {
            sb.append(i);
            if (j > 0)
               sb.append("-").append(j).append("㎡");
            else
               sb.append("㎡以上");
            sb.append("/");
         }

         // Index 0 of roomType and sourceType adds nothing, so only a chosen room count or listing
         // source appears.
         int roomtype = getInt(RoomType);
         roomtype = ConfigBean.bound(0, roomtype, roomType.length - 1);
         if (roomtype >= 1)
         {
            sb.append(roomType[roomtype]).append("/");
         }
         int source = getInt(SourceOrigin);
         source = ConfigBean.bound(0, source, sourceType.length - 1);
         if (source >= 1)
         {
            sb.append(sourceType[source]).append("/");
         }
      }

      if (type == SearchDetail)
      {
         // Shared renting appears only for SearchDetail, and only when ShareRent parses above 0.
         if (getInt(ShareRent) > 0)
            sb.append("合租").append("/");
      }

      String keyword = get(KeyWord);
      if (keyword.length() > 0)
      {
         sb.append(keyword).append("/");
      }

      // Every appended part ends in "/", so removing the last character drops the final separator.
      // An empty builder is left alone.
      if (sb.length() > 0)
      {
         sb.deleteCharAt(sb.length() - 1);
      }

      return sb.toString();
   }

   /**
    * Builds the query string without base address or leading '&'. Any exception while building it,
    * such as an index outside a code table, makes the method return "".
    */
   public String buildUrl()
   {
      boolean bsamecity=true;
      String cityjm = ConfigBean.Inst().get("cityjm");
      String mycityjm = get(CityJM);
      if( mycityjm != null && mycityjm.length() > 0 )
      {
         if (!mycityjm.equalsIgnoreCase(cityjm))
            bsamecity = false;
      }
      StringBuilder sb = new StringBuilder();
      String url = "";
      try
      {
         boolean useplacerange = false;
         // Separates the parts of the location value; Uri.encode sends it as %7C.
         String seg = Uri.encode("|");
         int howtouse = getInt(AreaType);
         if (howtouse == UsePlace && bsamecity)
         {
            // A PlaceRange above 0 searches a radius around the place's Co value, e.g. 3 gives
            // location=<Co>%7C2000. Otherwise the place itself is sent as ha.
            int range = getInt(PlaceRange);
            if (range > 0)
            {
               sb.append("&location=");
               sb.append(get(Co)).append(seg);
               range = ConfigBean.bound(1, range, 3);
               sb.append(aRange[range - 1]);
               useplacerange = true;
            }
            else
            {
               sb.append("&ha=").append(get(Co));
            }
         }
         else if (howtouse == UseGPS)
         {
            // 使用地理坐标
            int range = getInt(GPSRange);
            // The location is longitude, then latitude, then the radius in metres, e.g. range 0
            // gives lon%7Clat%7C500.
            range = ConfigBean.bound(0, range, 2);
            sb.append("&location=").append(get(GPSLon)).append(seg)
               .append(get(GPSLat)).append(seg).append(aRange[range]);
         }
         else if (bsamecity)
         {
            String areajm = get(AreaJM);
            if (areajm != null && areajm.length() > 0)
            {
               sb.append("&distcode=").append(areajm);
            }
         }

         String keyword = get(KeyWord);
         if (keyword != null && keyword.length() > 0)
         {
            sb.append("&keyword=").append(Uri.encode(keyword));
         }

         int housetype = getInt(HouseType);
         // An unset house type (-1) sends the first code of the matching table.
         if (housetype < 0)
            housetype = 0;
         if (type == SearchImage)
         {
            sb.append("&haclcode=").append(haType2[housetype]);
         }
         else if (type == SearchList || type == SearchDetail)
         {
            sb.append("&proptype=").append(slType2[housetype]);
         }

         if (type == SearchList || type == SearchDetail)
         {
            int roomtype = getInt(RoomType);
            // Room type 5 is sent as a building code rather than a bedroom count.
            if (roomtype == 5)
            {
               sb.append("&bldgcode=21");
            }
            else if (roomtype > 0)
            {
               sb.append("&br=").append(roomtype);
            }
         }

         if (type == SearchDetail)
         {
            // Only a ShareRent of exactly 1 adds leasecode=1.
            int lease = getInt(ShareRent);
            if (lease == 1)
               sb.append("&leasecode=1");
         }

         int[] pair = null;

         if (type == SearchList || type == SearchDetail)
         {
            pair = getIntPair(HouseFinder.AreaSize);
            // For each range filter, the lower bound is sent once either end is set. The upper
            // parameter is sent empty when it is zero, e.g. AreaSize "80-0" gives
            // bldgarea1=80&bldgarea2=.
            if (pair != null && pair.length == 2 && (pair[0] > 0 || pair[1] > 0))
            {
               sb.append("&bldgarea1=").append(pair[0]);
               if( pair[1] > 0 )
                  sb.append("&bldgarea2=").append(pair[1]);
               else
                  sb.append("&bldgarea2=");
            }
            pair = getIntPair(HouseFinder.Floor);
            if (pair != null && pair.length == 2 && (pair[0] > 0 || pair[1] > 0))
            {
               sb.append("&f1=").append(pair[0]);
               if( pair[1] > 0 )
                  sb.append("&f2=").append(pair[1]);
               else
                  sb.append("&f2=");
            }
            int sroom = getInt(SourceOrigin);
            if (sroom > 0)
               sb.append("&offer=").append(sourceType2[sroom]);
         }
         if (type == SearchImage || type == SearchList || type == SearchDetail)
         {
            pair = getIntPair(HouseFinder.Price);
            if (pair != null && pair.length == 2 && (pair[0] > 0 || pair[1] > 0))
            {
               sb.append("&price1=").append(pair[0]);
               if( pair[1] > 0 )
                  sb.append("&price2=").append(pair[1]);
               else
                  sb.append("&price2=");
            }
         }

         // A chosen sort sends its table code. With no sort, image searches centred on a place
         // radius or a GPS position are ordered by ob=d1.
         int ssort = getInt(Sort);
         if( ssort > 0 )
         {
            if (type == SearchList || type == SearchDetail)
               sb.append("&ob=").append(slSort1[ssort]);
            else if (type == SearchImage)
               sb.append("&ob=").append(haSort1[ssort]);
         }
         else if (useplacerange || getInt(AreaType) == UseGPS)
         {
            if (type == SearchImage)
               sb.append("&ob=d1");
         }

         // Every query ends with the device identifier.
         sb.append("&sn=").append(IMEIInfo.getInstance().imei());

         // drop the leading '&'
         sb.replace(0, 1, "");

         url = sb.toString();
      }
      catch (Exception e)
      {
      }

      return url;
   }

   /**
    * Writes type, then the entry count, then each key as an int and its value with writeUTF, with
    * nulls written as "". restore reads in this same order.
    */
   public void serial(ObjectOutputStream oos) throws IOException
   {
      oos.writeInt(type);
      Set<Integer> s = params.keySet();
      oos.writeInt(s.size());
      for (Iterator<Integer> iter = s.iterator(); iter.hasNext();)
      {
         Integer key = iter.next();
         String value = params.get(key);
         if( value == null )
            value="";
         oos.writeInt(key);
         oos.writeUTF(value);
      }
   }

   /**
    * Adds the read entries to params without clearing it first. On a finder that already has
    * filters, the saved entries are merged into them.
    */
   public void restore(ObjectInputStream ios) throws IOException
   {
      type = ios.readInt();
      int cnt = ios.readInt();
      for (int i = 0; i < cnt; i++)
      {
         int key = ios.readInt();
         String val = ios.readUTF();
         params.put(key, val);
      }
   }

}
