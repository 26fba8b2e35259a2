/*
 * Turns "[file.png]" tokens in chat text into inline face pictures, and builds the face-picker
 * pages that insert those tokens. Face names come from listing the assets folder. Pictures are
 * decoded once into a shared cache by getFaceBitmap, and a token without a readable file stays as
 * text. The last cell of each picker page is a delete key, which removes either one whole token or
 * one character before the cursor.
 */
package com.lanmedex.bubble.bluehole.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情: 文字里的表情写成 "[文件名]", 例如 "[1.png]".
 * The face pictures are the files in the app's assets folder face/png/ (e.g. face/png/1.png).
 * A face token with no such file stays plain text. In gift messages the token "[8.png]" is the
 * place of the gift picture (praseGift).
 */
public class ExpressionUtil {

    private static final String FACE_DIR = "face/png";
    /**
     * Matches "[", then one or more non-bracket characters (shortest first), then ".png]". In
     * "x[[1.png]" only "[1.png]" matches, and "[a]b.png]" does not match at all.
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+?\\.png\\]");
    private static final String GIFT_TAG = "[8.png]";
    // 用户名的颜色
    private static final int NAME_COLOR = Color.rgb(0x3f, 0x8f, 0xd2);
    // 没有TextView时表情的大小(dp), 表情面板里每格的大小(dp)
    private static final int FACE_SIZE_DP = 20;
    private static final int GRID_FACE_SIZE_DP = 32;

    /**
     * Maps a face file name to its decoded Bitmap, or to null when the file could not be read.
     * Entries are never removed, and access goes only through the synchronized getFaceBitmap.
     */
    private static final Map<String, Bitmap> faceCache = new HashMap<String, Bitmap>();

    /**
     * assets/face/png 下的表情文件名, 按数字顺序 ("1.png", "2.png", ... "10.png")
     */
    public static List<String> initStaticFaces(Context context) {
        List<String> faces = new ArrayList<String>();
        try {
            String[] names = context.getAssets().list(FACE_DIR);
            if (names != null) {
                faces.addAll(Arrays.asList(names));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Shorter names come first, then alphabetical order, which gives numeric order for names
        // without leading zeros: "2.png" (5 chars) sorts before "10.png" (6 chars).
        Collections.sort(faces, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                if (a.length() != b.length()) {
                    return a.length() - b.length();
                }
                return a.compareTo(b);
            }
        });
        return faces;
    }

    /**
     * 表情面板的页数: 每页 columns*rows 格, 最后一格是删除键
     */
    public static int getPagerCount(int listSize, int columns, int rows) {
        // One cell per page is the delete key, so a page holds columns*rows-1 faces, and the count
        // rounds up: 7x3 gives 20 per page, and 45 faces need 3 pages. columns*rows must be at
        // least 2, otherwise % throws ArithmeticException.
        int perPage = columns * rows - 1;
        return listSize % perPage == 0 ? listSize / perPage : listSize / perPage + 1;
    }

    /**
     * 表情面板的第 position 页: 点表情把 "[文件名]" 插入输入框的光标处, 点删除键删掉光标前的一个表情或一个字
     */
    public static View viewPagerItem(final Context context, int position, List<String> staticFacesList,
                                     int columns, int rows, final EditText editText) {
        int perPage = columns * rows - 1;
        int from = position * perPage;
        // Uses the same per-page count as getPagerCount, so page p shows the faces from p*perPage
        // up to the end of the list. A position past the last page makes subList throw.
        int to = Math.min(from + perPage, staticFacesList.size());
        final List<String> pageFaces = new ArrayList<String>(staticFacesList.subList(from, to));
        // null = 删除键
        pageFaces.add(null);

        final int cellSize = dp(context, GRID_FACE_SIZE_DP);
        GridView gridView = new GridView(context);
        gridView.setNumColumns(columns);
        gridView.setGravity(Gravity.CENTER);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setVerticalSpacing(dp(context, 8));
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pageFaces.size();
            }

            @Override
            public Object getItem(int i) {
                return pageFaces.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                // Recycled cells are always ImageViews because this adapter creates nothing else,
                // so the cast holds.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(context);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                String face = pageFaces.get(i);
                if (face == null) {
                    imageView.setImageResource(android.R.drawable.ic_input_delete);
                } else {
                    imageView.setImageBitmap(getFaceBitmap(context, face));
                }
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Uses the same pageFaces index as getView: null deletes, and any name inserts
                // that face.
                String face = pageFaces.get(i);
                if (face == null) {
                    deleteBeforeCursor(editText);
                } else {
                    insertFace(context, editText, face);
                }
            }
        });
        return gridView;
    }

    /**
     * 文字中的表情换成图片(和textView的行高一样大); 没有文字(登录提示等)时为空
     */
    public static SpannableStringBuilder prase(Context context, TextView textView, String content) {
        SpannableStringBuilder sb = new SpannableStringBuilder(content == null ? "" : content);
        // Faces are sized to the TextView's line height so they fit the text line.
        addFaces(context, sb, textView.getLineHeight());
        return sb;
    }

    /**
     * 同上, 并把 start 到 end 之间的文字(用户名)标成名字的颜色
     */
    public static SpannableStringBuilder prase(Context context, TextView textView, String content,
                                               int start, int end) {
        SpannableStringBuilder sb = prase(context, textView, content);
        // colorRange skips a range that is empty or outside the text, leaving only the faces.
        colorRange(sb, start, end);
        return sb;
    }

    /**
     * 礼物消息: 从 start 开始长度为 length 的文字(收礼人)标成名字的颜色, "[8.png]" 换成礼物图片
     */
    public static SpannableStringBuilder praseGift(Context context, Bitmap bitmap, String content,
                                                   int start, int length) {
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        colorRange(sb, start, start + length);
        // The search starts after the coloured name, so a tag inside the name is left alone, and
        // only the first tag after it gets the picture. For "A gave B [8.png]" with start 7 and
        // length 1, the tag is found at 9. Other face tokens stay as text.
        int index = content.indexOf(GIFT_TAG, start + length);
        if (index >= 0) {
            sb.setSpan(new ImageSpan(context, bitmap), index, index + GIFT_TAG.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /**
     * 首页消息: start 到 end 之间(发言人名字)标成名字的颜色, 表情换成图片
     */
    public static SpannableStringBuilder praseMain(Context context, CharSequence content, int start, int end) {
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        colorRange(sb, start, end);
        // With no TextView to measure, faces use a fixed 20dp square.
        addFaces(context, sb, dp(context, FACE_SIZE_DP));
        return sb;
    }

    private static void colorRange(SpannableStringBuilder sb, int start, int end) {
        // Requires 0 <= start < end <= length. For example, start 3 with end 3, or an end past the
        // text, adds no colour.
        if (start >= 0 && start < end && end <= sb.length()) {
            sb.setSpan(new ForegroundColorSpan(NAME_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void addFaces(Context context, SpannableStringBuilder sb, int size) {
        // Positions found in the plain-string copy stay valid because only spans are added, never
        // text.
        Matcher matcher = FACE_PATTERN.matcher(sb.toString());
        while (matcher.find()) {
            String token = matcher.group();
            // Dropping the brackets gives the file name: "[1.png]" becomes "1.png".
            Bitmap bitmap = getFaceBitmap(context, token.substring(1, token.length() - 1));
            if (bitmap != null) {
                sb.setSpan(faceSpan(context, bitmap, size), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static ImageSpan faceSpan(Context context, Bitmap bitmap, int size) {
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // Scales the bitmap to a square of the given size. Each span gets its own drawable over
        // the shared cached bitmap.
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }

    private static void insertFace(Context context, EditText editText, String face) {
        // The token text itself is inserted, so the message carries "[name]" even though the
        // picture covers it.
        String token = "[" + face + "]";
        SpannableString ss = new SpannableString(token);
        Bitmap bitmap = getFaceBitmap(context, face);
        if (bitmap != null) {
            ss.setSpan(faceSpan(context, bitmap, editText.getLineHeight()), 0, token.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // getSelectionStart is -1 when there is no cursor, so the face then goes at the start.
        // Selected text is kept, not replaced.
        int cursor = Math.max(editText.getSelectionStart(), 0);
        editText.getText().insert(cursor, ss);
    }

    private static void deleteBeforeCursor(EditText editText) {
        Editable text = editText.getText();
        int cursor = editText.getSelectionStart();
        if (cursor <= 0) {
            return;
        }
        String before = text.subSequence(0, cursor).toString();
        int from = cursor - 1;
        // If the text before the cursor ends in one whole face token, the whole token is deleted:
        // "hi[1.png]" with the cursor at 9 finds '[' at 2, removes 2..9 and leaves "hi". Otherwise
        // only the single character before the cursor goes.
        if (before.endsWith("]")) {
            int open = before.lastIndexOf('[');
            if (open >= 0 && FACE_PATTERN.matcher(before.substring(open)).matches()) {
                from = open;
            }
        }
        text.delete(from, cursor);
    }

    /**
     * assets/face/png/ 下的表情图片, 没有这个文件时返回 null
     */
    private static synchronized Bitmap getFaceBitmap(Context context, String face) {
        // containsKey is used instead of a null check, so a file already found missing is returned
        // as null without another asset read.
        if (faceCache.containsKey(face)) {
            return faceCache.get(face);
        }
        Bitmap bitmap = null;
        try {
            InputStream is = context.getAssets().open(FACE_DIR + "/" + face);
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            // 没有这个表情文件: 保留文字
        }
        faceCache.put(face, bitmap);
        return bitmap;
    }

    private static int dp(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 20dp at density 1.33 is 26.6,
        // plus 0.5 gives 27.1, so 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
