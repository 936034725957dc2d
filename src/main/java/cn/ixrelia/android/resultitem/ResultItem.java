/*
 * Base for a parsed result record. setData walks an XML element's direct children, fills the
 * shared fields from known tags and hands every other tag to the subclass through onChildElement.
 * serial and restore write and read the persisted fields as tag/value pairs ending in a marker
 * string, so a subclass calls super first and then appends or reads its own marked section.
 * timeConvert turns a timestamp into relative display text, and onClear deletes cached image files
 * and clears the nested items.
 */
package cn.ixrelia.android.resultitem;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ResultItem {
    /**
     * Regex matching every character that is not a minus sign, digit or dot; replaceAll with it
     * strips units, so "85.5 sq" becomes "85.5" before parsing.
     */
    static final String FLOAT_FILTER = "[^-\\d.]";

    public enum PriceType {
        Sale, Lease
    }

    public class TextItem {
        public String name = null;
        public String value = null;
    }

    public class ImageItem {
        public String largeurl;
        public String smallurl;
        public String bigurl;

        /**
         * Local file paths that onClear deletes, after which it sets the path to null and the
         * matching req counter to 0.
         */
        public String smallfilename;
        public String bigfilename;

        public int reqsmall = 0;
        public int reqbig = 0;
        public int reqlarge = 0;
    }

    public boolean haveDetail = false;

    // item may be Sale or Lease
    public String id = null;
    public String name = null;
    /**
     * Filled from a location element in lon,lat order; they stay 0 when the element is missing or
     * malformed.
     */
    public float lat = 0, lon = 0;
    public float dist = 0;

    public DistrictItem district = null;
    public StreetItem street = null;
    public HAItem ha = null;
    public String address = null;
    public String imageurl = null;
    public int imagecnt = 0;

    public int imageReq = 0;
    public int imageListReq = 0;
    public int pageview = 0;

    /**
     * Appended to by setData and never cleared here, so parsing twice into the same object keeps
     * the earlier entries; lstImages, by contrast, starts null.
     */
    public Vector<TextItem> lstItems = new Vector<TextItem>();
    public Vector<ImageItem> lstImages;

    public String detail = null;

    public Vector<CoItem> lstCos = new Vector<CoItem>();

    public Bitmap img;

    public void setData(Node node) {
        // Only direct children are visited, each inside its own try, so an exception skips just
        // that child. Examples are a number that fails to parse, or a missing id attribute making
        // getNamedItem return null.
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            try {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    final String tagname = n.getNodeName();
                    final Node sub = n.getFirstChild();
                    // Elements with no child node, such as an empty tag, are skipped before
                    // dispatch, so onChildElement always receives a node with a first child.
                    if (sub == null)
                        continue;

                    if (tagname.equalsIgnoreCase("id")) {
                        id = sub.getNodeValue();
                    } else if (tagname.equalsIgnoreCase("name")) {
                        name = sub.getNodeValue();
                    } else if (tagname.equalsIgnoreCase("address")) {
                        address = sub.getNodeValue();
                        // The address and street branches each fill an empty address from the
                        // street name, so the fallback works whichever of the two tags comes
                        // first.
                        if ((address == null || address.length() == 0)
                                && street != null && street.name != null) {
                            address = street.name;
                        }
                    } else if (tagname.equalsIgnoreCase("district")) {
                        // An existing district object is reused; its id and name change only when
                        // both the text and the id attribute are non-empty, otherwise the earlier
                        // values remain.
                        if (district == null) {
                            district = new DistrictItem();
                        }

                        String sd = sub.getNodeValue();
                        String val = n.getAttributes().getNamedItem("id")
                                .getNodeValue();
                        if (sd != null && sd.length() > 0 && val != null
                                && val.length() > 0) {
                            district.id = val;
                            district.name = sd;
                        }
                    } else if (tagname.equalsIgnoreCase("street")) {
                        if (street == null) {
                            street = new StreetItem();
                        }

                        String sd = sub.getNodeValue();
                        String val = n.getAttributes().getNamedItem("id")
                                .getNodeValue();
                        if (sd != null && sd.length() > 0 && val != null
                                && val.length() > 0) {
                            street.id = val;
                            street.name = sd;
                        }

                        if (address == null || address.length() == 0) {
                            address = street.name;
                        }
                    } else if (tagname.equalsIgnoreCase("ha")) {
                        if (ha == null) {
                            ha = new HAItem();
                        }

                        String sd = sub.getNodeValue();
                        String val = n.getAttributes().getNamedItem("id")
                                .getNodeValue();
                        if (sd != null && sd.length() > 0 && val != null
                                && val.length() > 0) {
                            ha.id = val;
                            ha.name = sd;
                        }
                    } else if (tagname.equalsIgnoreCase("location")) {
                        String loc = n.getFirstChild().getNodeValue();
                        if (loc != null) {
                            // Exactly two comma-separated parts are required: "120.5,36.1" sets
                            // lon 120.5 and lat 36.1, while any other count leaves both unchanged.
                            String[] arr = loc.split(",");
                            if (arr != null && arr.length == 2) {
                                lon = Float.parseFloat(arr[0]);
                                lat = Float.parseFloat(arr[1]);
                            }
                        }
                    } else if (tagname.equalsIgnoreCase("distance")) {
                        dist = Float.parseFloat(sub.getNodeValue());
                    } else if (tagname.equalsIgnoreCase("imageurl")) {
                        imageurl = sub.getNodeValue();
                    } else if (tagname.equalsIgnoreCase("imagecount")) {
                        imagecnt = Integer.parseInt(sub.getNodeValue());
                    } else if (tagname.equalsIgnoreCase("pageview")) {
                        pageview = Integer.parseInt(sub.getNodeValue());
                    } else if (tagname.equalsIgnoreCase("detail")) {
                        detail = sub.getNodeValue().trim();
                    } else if (tagname.equalsIgnoreCase("items")) {
                        final Element e = (Element) n;
                        // Collects item elements at any depth. An item without a text child gets
                        // the value "" and is still kept, while its name attribute is required.
                        final NodeList itemlist = e.getElementsByTagName("item");
                        for (int j = 0; j < itemlist.getLength(); j++) {
                            final String name = itemlist.item(j)
                                    .getAttributes().getNamedItem("name")
                                    .getNodeValue();
                            String value = "";

                            if (itemlist.item(j).getFirstChild() != null)
                                value = itemlist.item(j).getFirstChild()
                                        .getNodeValue();

                            TextItem it = new TextItem();
                            it.name = name;
                            it.value = value;
                            if (it.name != null && it.value != null) {
                                lstItems.add(it);
                            }
                        }
                    } else if (tagname.equalsIgnoreCase("cos")) {
                        // A cos wrapper with co elements inside and a bare co element both append
                        // CoItem objects to the same list.
                        final Element e = (Element) n;
                        final NodeList itemlist = e.getElementsByTagName("co");

                        for (int j = 0; j < itemlist.getLength(); j++) {
                            CoItem ci = new CoItem();
                            ci.setData(itemlist.item(j));
                            lstCos.add(ci);
                        }
                    } else if (tagname.equalsIgnoreCase("co")) {
                        CoItem ci = new CoItem();
                        ci.setData(n);
                        lstCos.add(ci);
                    } else {
                        onChildElement(tagname, n);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    // override this to process child element
    abstract void onChildElement(String tagname, Node node);

    public static final String MINUTE = "\u5206\u949f";
    public static final String HOUR = "\u5c0f\u65f6";
    public static final String DAY = "\u5929";
    public static final String SECOND = "\u79d2";
    public static final String BEFORE = "\u524d";

    /**
     * Parses time as yyyy-MM-dd HH:mm:ss in GMT+8 and compares it with now. For an age from 0 up
     * to one week (604800 seconds), it returns the count in the largest fitting unit followed by
     * that unit and BEFORE, so 7200 seconds gives "2" + HOUR + BEFORE. Future times, older times
     * and unparseable text return the part before the first space, or the whole string if it has
     * none.
     */
    @SuppressLint("SimpleDateFormat")
    protected String timeConvert(String time) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            Date dt = df.parse(time);
            final Date now = new Date();
            final long sec = (now.getTime() - dt.getTime()) / 1000;
            if (sec >= 0 && sec < 604800) {
                if (sec < 60) {
                    time = new StringBuilder(String.valueOf(sec)).append(SECOND)
                            .append(BEFORE).toString();
                } else if (sec < 3600) {
                    // Integer division truncates, so 119 seconds is reported as 1 minute.
                    time = new StringBuilder(String.valueOf((int) (sec / 60L)))
                            .append(MINUTE).append(BEFORE).toString();
                } else if (sec < 86400) {
                    time = new StringBuilder(String.valueOf((int) (sec / 3600L)))
                            .append(HOUR).append(BEFORE).toString();
                } else {
                    time = new StringBuilder(String.valueOf((int) (sec / 86400L)))
                            .append(DAY).append(BEFORE).toString();
                }
            } else {
                int pos = time.indexOf(" ");
                if (pos != -1)
                    time = time.substring(0, pos);
            }
        } catch (Exception e) {
            int pos = time.indexOf(" ");
            if (pos != -1)
                time = time.substring(0, pos);
        }

        return time;
    }

    /**
     * Optional strings and nested objects are written only when non-null, while lat, lon, dist and
     * imagecnt are always written. detail, pageview, lstItems, lstCos and image data are not
     * persisted. The "resultitemend" tag closes the base section, and restore depends on finding
     * it.
     */
    public void serial(ObjectOutputStream oos) throws IOException {
        if (id != null) {
            oos.writeUTF("id");
            oos.writeUTF(id);
        }

        if (name != null) {
            oos.writeUTF("name");
            oos.writeUTF(name);
        }

        oos.writeUTF("lat");
        oos.writeFloat(lat);

        oos.writeUTF("lon");
        oos.writeFloat(lon);

        oos.writeUTF("dist");
        oos.writeFloat(dist);

        if (district != null) {
            oos.writeUTF("district");
            district.serial(oos);
        }

        if (street != null) {
            oos.writeUTF("street");
            street.serial(oos);
        }

        if (ha != null) {
            oos.writeUTF("ha");
            ha.serial(oos);
        }

        if (address != null) {
            oos.writeUTF("address");
            oos.writeUTF(address);
        }

        if (imageurl != null) {
            oos.writeUTF("imageurl");
            oos.writeUTF(imageurl);
        }

        oos.writeUTF("imagecnt");
        oos.writeInt(imagecnt);

        oos.writeUTF("resultitemend");
    }

    /**
     * Reads tags until "resultitemend", comparing them without regard to case. Fields whose tags
     * are absent keep their current values, and a district, street or ha tag replaces any existing
     * nested object with a freshly restored one.
     */
    public void restore(ObjectInputStream ois) throws IOException {
        String tag;
        boolean finish = false;
        do {
            tag = ois.readUTF();
            if (tag.equalsIgnoreCase("resultitemend")) {
                finish = true;
            } else if (tag.equalsIgnoreCase("id")) {
                id = ois.readUTF();
            } else if (tag.equalsIgnoreCase("name")) {
                name = ois.readUTF();
            } else if (tag.equalsIgnoreCase("lat")) {
                lat = ois.readFloat();
            } else if (tag.equalsIgnoreCase("lon")) {
                lon = ois.readFloat();
            } else if (tag.equalsIgnoreCase("dist")) {
                dist = ois.readFloat();
            } else if (tag.equalsIgnoreCase("district")) {
                district = new DistrictItem();
                district.restore(ois);
            } else if (tag.equalsIgnoreCase("street")) {
                street = new StreetItem();
                street.restore(ois);
            } else if (tag.equalsIgnoreCase("ha")) {
                ha = new HAItem();
                ha.restore(ois);
            } else if (tag.equalsIgnoreCase("address")) {
                address = ois.readUTF();
            } else if (tag.equalsIgnoreCase("imageurl")) {
                imageurl = ois.readUTF();
            } else if (tag.equalsIgnoreCase("imagecnt")) {
                imagecnt = ois.readInt();
            }
        } while (!finish);
    }

    public void onClear() {
        // lstImages may be null because nothing here initializes it. A failed delete is only
        // logged, and the path is cleared either way, so the delete is not tried again.
        if (lstImages != null && !lstImages.isEmpty()) {
            // delete temp files
            for (int i = 0; i < lstImages.size(); i++) {
                final ImageItem ii = lstImages.elementAt(i);
                if (ii.bigfilename != null) {
                    final File f = new File(ii.bigfilename);
                    if (!f.delete()) {
                        Log.w("ResultItem", "Failed to delete " + ii.bigfilename);
                    }
                    ii.bigfilename = null;
                    ii.reqbig = 0;
                }

                if (ii.smallfilename != null) {
                    final File f = new File(ii.smallfilename);
                    if (!f.delete()) {
                        Log.w("ResultItem", "Failed to delete " + ii.smallfilename);
                    }
                    ii.smallfilename = null;
                    ii.reqsmall = 0;
                }
            }
        }

        // Nested objects are cleared after the images, each through its own onClear.
        if (ha != null) {
            ha.onClear();
        }

        if (district != null) {
            district.onClear();
        }

        if (street != null) {
            street.onClear();
        }
    }
}
