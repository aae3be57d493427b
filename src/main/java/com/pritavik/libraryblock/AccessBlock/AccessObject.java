/*
 * Reads typed attributes from one loaded resource and turns them into Android values: colors,
 * fonts, scaled bitmaps, tiled patterns, shape and gradient drawables, and content URIs. The
 * public constructor builds a ResourceID, loads a ResourceObject through the shared loader and
 * calls prepare on it. get(String) and get(int) then return child accessors that share that object
 * and carry a path one step longer. Every reader passes the accessor's step list, plus a key from
 * DataScheme where it has one, to the ResourceObject. File-backed attributes go through the
 * object's storage, which reads either an OTA file path or an app asset, depending on isOTA.
 */
package com.pritavik.libraryblock.AccessBlock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused", "unchecked", "TryFinallyCanBeTryWithResources"})
public class AccessObject {
    private final static String DEBUG_TAG = "qan_library";

    // Steps from the resource root to this accessor's node. It stays null for an accessor made by
    // the public constructor. A child gets a fresh list that holds the parent's steps plus one
    // more.
    private List<ResourceElement> elements;
    // The loaded resource, shared by this accessor and every child created from it.
    private ResourceObject data;
    private ResourceID resource_id;

    // Throws whatever the loader throws, such as ResourceNotFoundException when no storage has the
    // built ID.
    public AccessObject(Context context, ResourceIDBuilder builder) throws Exception {
        ResourceLoader loader = ResourceLoader.getInstance();
        resource_id = builder.build();
        data = loader.get(context, resource_id);
        data.prepare();
    }

    // Copy used for child accessors. It shares data and resource_id but leaves elements null, so
    // the caller must add the parent's steps through addElement before reading.
    private AccessObject(AccessObject ref) throws Exception {
        data = ref.data;
        resource_id = ref.resource_id;
        data.prepare();
    }

    public boolean contains(DataScheme.TYPE type) throws Exception {
        return data.contains(elements, DataScheme.resourceNameFor(type));
    }

    public boolean contains(String chunk) throws Exception {
        return data.contains(elements, chunk);
    }

    // Colors are stored as strings that Color.parseColor accepts, such as "#RRGGBB" or
    // "#AARRGGBB". Any other string makes it throw IllegalArgumentException.
    public int getAttributeColor() throws Exception {
        return Color.parseColor(data.getString(elements, DataScheme.resourceNameFor(DataScheme.TYPE.COLOR)));
    }

    public int getAttributeLinksColor() throws Exception {
        return Color.parseColor(data.getString(elements, DataScheme.resourceNameFor(DataScheme.TYPE.LINKS_COLOR)));
    }

    public int getAttributeOverlay() throws Exception {
        return Color.parseColor(data.getString(elements, DataScheme.resourceNameFor(DataScheme.TYPE.OVERLAY)));
    }

    // Opacity is stored as a whole percent, so 75 becomes 0.75f.
    public float getAttributeOpacity() throws Exception {
        return data.getInt(elements, DataScheme.resourceNameFor(DataScheme.TYPE.OPACITY)) / 100f;
    }

    public ImageView.ScaleType getAttributeScaleType() throws Exception {
        ImageView.ScaleType result;
        String type = data.getString(elements, DataScheme.resourceNameFor(DataScheme.TYPE.SCALE_TYPE));
        // Only these three words are accepted, and the match is case-sensitive, so "Fit" throws as
        // well.
        switch (type) {
            case "fit":
                result = ImageView.ScaleType.FIT_CENTER;
                break;
            case "crop":
                result = ImageView.ScaleType.CENTER_CROP;
                break;
            case "xy":
                result = ImageView.ScaleType.FIT_XY;
                break;
            default:
                throw new IllegalArgumentException("type \"" + type + "\" is not one of [crop, xy, fit]");
        }
        return result;
    }

    public String getAttributeText() throws Exception {
        return data.getString(elements, DataScheme.resourceNameFor(DataScheme.TYPE.TEXT));
    }

    public int getAttributeSize() throws Exception {
        return data.getInt(elements, DataScheme.resourceNameFor(DataScheme.TYPE.SIZE));
    }

    public Typeface getAttributeFont(Context context) throws Exception {
        return readTypefaceFromStorage(context, data.getString(elements, DataScheme.resourceNameFor(DataScheme.TYPE.FONT)));
    }

    // OTA resources load from a file path; all others load from the app's assets through the
    // storage's inner path.
    private Typeface readTypefaceFromStorage(Context context, String path) {
        return data.getStorage().isOTA() ?
                Typeface.createFromFile(data.getStorage().getOTAFilePath(path))
                : Typeface.createFromAsset(context.getAssets(), data.getStorage().getInnerFilePath(path));
    }

    // Decodes only the image header. The returned options therefore carry outWidth and outHeight
    // without any bitmap being held in memory.
    public BitmapFactory.Options getAttributeImageOptions(Context context) throws Exception {
        String path = data.getString(elements, DataScheme.resourceNameFor(DataScheme.TYPE.IMAGE));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStreamFromStorage(context, path, options);
        return options;
    }

    // A w or h of 0 means the screen size, and a negative one skips downsampling; see
    // getScaledBitmap.
    public Bitmap getAttributeImage(Context context, int w, int h, boolean crop) throws Exception {
        String path = data.getString(elements, DataScheme.resourceNameFor(DataScheme.TYPE.IMAGE));
        return getScaledBitmap(context, path, w, h, false, crop);
    }

    public Bitmap getAttributeImage(Context context, int w, int h) throws Exception {
        return getAttributeImage(context, w, h, false);
    }

    // Reads a nested pattern node that holds an "image" path and an integer "scale" of 1, 2 or 4.
    // It decodes the image at full size, enlarges it by that factor and returns a drawable that
    // repeats it on both axes.
    public BitmapDrawable getAttributePattern(Context context) throws Exception {
        AccessObject pattern = get(DataScheme.resourceNameFor(DataScheme.TYPE.PATTERN));
        int scale = pattern.getInt("scale");
        String path = pattern.getString("image");
        Bitmap bmp = decodeStreamFromStorage(context, path, null);
        switch (scale) {
            case 1: //do nothing
                break;
            case 2:
                // Shifting left by one doubles each side, so 32x32 becomes 64x64; the shift by two
                // at scale 4 gives 128x128.
                bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() << 1, bmp.getHeight() << 1, true);
                break;
            case 4:
                bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() << 2, bmp.getHeight() << 2, true);
                break;
            default:
                throw new RuntimeException(pattern.toString() + " : scale factor for pattern should be one of [1,2,4]");
        }

        BitmapDrawable res = new BitmapDrawable(context.getResources(), bmp);
        res.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return res;
    }

    // Passes -1 for both sizes so that no downsampling and no cropping happen, and asks for a
    // mutable bitmap that callers can draw on.
    public Bitmap getAttributeImageMutable(Context context) throws Exception {
        String path = data.getString(elements, DataScheme.resourceNameFor(DataScheme.TYPE.IMAGE));
        return getScaledBitmap(context, path, -1, -1, true, false);
    }

    public Bitmap getAttributeImageWide(Context context, int w, int h, boolean crop) throws Exception {
        String path = data.getString(elements, DataScheme.resourceNameFor(DataScheme.TYPE.IMAGE_WIDE));
        return getScaledBitmap(context, path, w, h, false, crop);
    }

    public Bitmap getAttributeImageWide(Context context, int w, int h) throws Exception {
        return getAttributeImageWide(context, w, h, false);
    }

    // Returns a plain string model: the OTA file path, or an android_asset URI string built from
    // FILES_PATH rather than from the storage's inner path.
    public Object getAttributeImageGlide(Context context) throws Exception {
        String path = data.getString(elements, DataScheme.resourceNameFor(DataScheme.TYPE.IMAGE));
        return data.getStorage().isOTA() ?
                data.getStorage().getOTAFilePath(path)
                : "file:///android_asset/" + DataScheme.FILES_PATH + path;
    }

    public Object getAttributeImageWideGlide(Context context) throws Exception {
        String path = data.getString(elements, DataScheme.resourceNameFor(DataScheme.TYPE.IMAGE_WIDE));
        return data.getStorage().isOTA() ?
                data.getStorage().getOTAFilePath(path)
                : "file:///android_asset/" + DataScheme.FILES_PATH + path;
    }

    // Reads a nested shape node: "radius" sets the corner radius, "border" sets the stroke width
    // and "solid" sets the fill color. The stroke color is always white.
    public Drawable getAttributeShape() throws Exception {
        AccessObject shape = get(DataScheme.resourceNameFor(DataScheme.TYPE.SHAPE));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(shape.getInt("radius"));
        drawable.setStroke(shape.getInt("border"), Color.WHITE);
        drawable.setColor(Color.parseColor(shape.getString("solid")));
        return drawable;
    }

    public Drawable getAttributeGradient() throws Exception {
        AccessObject shape = get(DataScheme.resourceNameFor(DataScheme.TYPE.GRADIENT));
        GradientDrawable.Orientation orientation;
        // Only the exact value "horz" gives a left-to-right gradient; every other value falls back
        // to top-to-bottom.
        if (shape.getString("orientation").equals("horz")) {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        }
        else {
            orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        }
        GradientDrawable drawable = new GradientDrawable(orientation,
                new int[]{Color.parseColor(shape.getString("start")), Color.parseColor(shape.getString("end"))});
        return drawable;
    }

    // Unlike the attribute getters, id is the raw key name under this accessor's path.
    public Uri getUri(Context context, String id) throws Exception {
        return readUriFromStorage(context, data.getString(elements, id));
    }

    // OTA files are already on disk and get a file URI. Asset files are first copied out, so that
    // a FileProvider URI can point at them.
    private Uri readUriFromStorage(Context context, String path) throws Exception {
        return (data.getStorage().isOTA() ? Uri.fromFile(new File(data.getStorage().getOTAFilePath(path)))
                : getCachedFileUriOfInnerFile(context, path));
    }

    // Copies an asset once to the same relative path under getFilesDir, then hands out a content
    // URI for that copy. Later calls find the file and skip the copy, so a changed asset is not
    // picked up. getUriForFile needs a FileProvider declared with the authority packageName +
    // ".provider" and a path that covers the files directory.
    private Uri getCachedFileUriOfInnerFile(Context context, String path) throws Exception {
        File file = new File(context.getFilesDir() + "/" + path);
        if (!(file.exists())) {
            if (file.isDirectory())
                file.delete();
            file.getParentFile().mkdirs();
            file.createNewFile();
            // Copies in 1 MB chunks. read returns -1 at the end of the stream, which ends the
            // loop.
            final int MB = 1024 * 1024;
            byte[] array = new byte[MB];
            int readed;
            FileOutputStream out = new FileOutputStream(file);
            InputStream is = null;
            try {
                is = context.getAssets().open(data.getStorage().getInnerFilePath(path));
                while ((readed = is.read(array)) > 0) {
                    out.write(array, 0, readed);
                }
            } catch (Exception e) {
                // a part copy would pass for the whole file on the next call
                file.delete();
                throw e;
            } finally {
                if (is != null)
                    is.close();
                out.close();
            }
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    private InputStream getInputStreamFromStorage(Context context, String path) throws Exception {
        return data.getStorage().isOTA() ?
                new FileInputStream(data.getStorage().getOTAFilePath(path))
                : context.getAssets().open(data.getStorage().getInnerFilePath(path));
    }

    // Always closes the stream, even when decoding throws. In bounds-only mode BitmapFactory
    // returns null and fills only the size fields of options.
    private Bitmap decodeStreamFromStorage(Context context, String path, BitmapFactory.Options options) throws Exception {
        InputStream is = getInputStreamFromStorage(context, path);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
    }

    // Value of the node at this accessor's own path, with no key added.
    public String getDataValue() throws Exception {
        return data.getString(elements);
    }

    public String getString(String chunk) throws Exception {
        return data.getString(elements, chunk);
    }

    public int getInt(String chunk) throws Exception {
        return data.getInt(elements, chunk);
    }

    public boolean getBoolean(String chunk) throws Exception {
        return data.getBoolean(elements, chunk);
    }

    public Object getObject(String chunk) throws Exception {
        return data.getObject(elements, chunk);
    }

    public int length() throws Exception {
        return data.length(elements);
    }

    // Reads item idx of the array at this path without keeping a child accessor. A temporary copy
    // gets the parent's steps plus the index.
    public String getString(int idx) throws Exception {
        AccessObject accessor = new AccessObject(this);
        accessor.addElement(elements, new ResourceElement(idx));
        return data.getString(accessor.elements);
    }

    public int getInt(int idx) throws Exception {
        AccessObject accessor = new AccessObject(this);
        accessor.addElement(elements, new ResourceElement(idx));
        return data.getInt(accessor.elements);
    }

    // Child accessor for array item idx. It shares the loaded data and can be read from or
    // descended further.
    public AccessObject get(int idx) throws Exception {
        AccessObject res = new AccessObject(this);
        res.addElement(elements, new ResourceElement(idx));
        return res;
    }

    // Child accessor for the named key. For example, get("pattern").getInt("scale") reads scale
    // inside pattern.
    public AccessObject get(String chunk) throws Exception {
        AccessObject res = new AccessObject(this);
        res.addElement(elements, new ResourceElement(chunk));
        return res;
    }

    // Called on a fresh copy. list holds the parent's steps and is copied in first, so the new
    // step lands at the end and the parent's own list stays unchanged.
    private void addElement(List<ResourceElement> list, ResourceElement element) {
        initElementsIfNeeded(list);
        elements.add(element);
    }

    // Creates the list on first use and appends list when one is given. getLastElement passes null
    // only to make sure the list exists.
    private void initElementsIfNeeded(List<ResourceElement> list) {
        if (elements == null) {
            elements = new ArrayList<>();
        }
        if (list != null) {
            elements.addAll(list);
        }
    }

    // Picks the largest power of two that keeps both decoded sides at least the required size.
    // Example: a 4000x3000 source with a 1000x750 target gives halves of 2000x1500. Samples 1 and
    // 2 pass the test and double to 2 and then 4. At 4, 500 < 1000 stops the loop, so it returns 4
    // and the decode comes out at 1000x750.
    private int calculateInSampleSize(BitmapFactory.Options options, int requiredWidth, int requiredHeight) {
        final int sourceHeight = options.outHeight;
        final int sourceWidth = options.outWidth;
        int inSampleSize = 1;
        if (sourceHeight > requiredHeight || sourceWidth > requiredWidth) {
            final int halfHeight = sourceHeight / 2;
            final int halfWidth = sourceWidth / 2;
            while ((halfHeight / inSampleSize) >= requiredHeight
                    && (halfWidth / inSampleSize) >= requiredWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    // When both sizes are positive, decodes in two passes: bounds only, to choose a sample size,
    // then the real decode. Zero sizes are replaced by the screen's pixel size, and negative sizes
    // skip sampling. With cropping, the result is scaled so that it covers the requested box, with
    // one side matching and the other overflowing.
    private Bitmap getScaledBitmap(Context context, String path, int requiredWidth, int requiredHeight, boolean mutable, boolean cropping) throws Exception {
        if (requiredWidth == 0 || requiredHeight == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dimensions = new DisplayMetrics();
            display.getMetrics(dimensions);
            requiredWidth = dimensions.widthPixels;
            requiredHeight = dimensions.heightPixels;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        if (requiredWidth > 0 && requiredHeight > 0) {
            options.inJustDecodeBounds = true;
            decodeStreamFromStorage(context, path, options);
            options.inSampleSize = calculateInSampleSize(options, requiredWidth, requiredHeight);
            options.inJustDecodeBounds = false;
        }
        // inMutable must be set before the real decode, because that decode reads it.
        if (mutable) {
            options.inMutable = true;
        }
        Bitmap res = decodeStreamFromStorage(context, path, options);

        if (cropping) {
            // Example: decoded sides of 2000x1500 against a 1000x1000 target give scales 2 and
            // 1.5. The smaller one, 1.5, yields 1333x1000, which covers the box on both sides.
            float scaleX = (float) options.outWidth / requiredWidth;
            float scaleY = (float) options.outHeight / requiredHeight;
            float calculatedScale = Math.min(scaleX, scaleY);
            int realRequiredWidth = (int) (options.outWidth / calculatedScale);
            int realRequiredHeight = (int) (options.outHeight / calculatedScale);
            // Only shrinks: if either side is already at or under the box, the bitmap is returned
            // as decoded. The source is recycled because the scaled copy replaces it.
            if (calculatedScale > 1) {
                Bitmap scaled = Bitmap.createScaledBitmap(res, realRequiredWidth, realRequiredHeight, true);
                res.recycle();
                return scaled;
            }
        }
        return res;
    }

    // Section path of the ResourceID that this accessor and its children came from, without any
    // element steps.
    public String getPath() {
        return resource_id.getSectionPath();
    }

    // Returns "" when there are no steps; otherwise returns the last step as an Integer index or a
    // String name.
    public Object getLastElement() {
        initElementsIfNeeded(null);
        if (elements.size() == 0) {
            return "";
        } else {
            ResourceElement el = elements.get(elements.size() - 1);
            return el.isIndex() ? el.getIdx() : el.getName();
        }
    }
}
