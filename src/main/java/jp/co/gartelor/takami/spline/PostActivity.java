/*
 * Screen that shows a scaled thumbnail of the image whose path comes in the "filePath" extra, lets
 * the user turn it in 90-degree steps, and uploads it with a title, pen name and tag. Rotate menu
 * taps turn only the thumbnail and add to mAngle. Once the post dialog is confirmed,
 * onPositiveClick turns the full image by the whole angle in one step and calls postDS. The
 * HttpPostTask started there reports to the handler from postHandler, which opens a success or
 * failure dialog whose tag routes the next positive click back into onPositiveClick.
 */
package jp.co.gartelor.takami.spline;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.gartelor.takami.mytakamilibs.dialog.MyDialogCallbacks;
import jp.co.gartelor.takami.mytakamilibs.dialog.MySimpleDialogFragment;
import jp.co.gartelor.takami.mytakamilibs.dialog.MyYNDialogFragment;
import jp.co.zalveza.HttpNetwork.HttpPostHandler;
import jp.co.zalveza.HttpNetwork.HttpPostTask;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 投稿アクティビティ|
 *
 */
public class PostActivity extends SherlockFragmentActivity implements
        MyDialogCallbacks {

    /** 投稿確認のDialogに付けるTag **/
    private static final String TAG_POST = "post";

    /** 正常に投稿した時のDialogに付けるTag **/
    private static final String TAG_SUCCESS = "success";

    /** 失敗した時のDialogに付けるTag **/
    private static final String TAG_DOMISS = "domiss";

    private static final String POST_ENCODE = "UTF-8";

    /** DSに送るデバイスタイプ **/
    private static final String DEVICE = "2";

    /** アクティビティー起動時に受け取った画像ファイルパス **/
    private String filePath;

    /** Twitter **/
    private TextView twitter;

    /** 同意書 **/
    private TextView agreement;

    /**
     * Total rotation in degrees, always 0, 90, 180 or 270; the full image is turned by this only
     * once, at posting time.
     */
    private float mAngle;
    /**
     * Reused for the thumbnail's 90-degree steps and for the full-image rotation; each use resets
     * it with setRotate.
     */
    private Matrix mMatrix;

    /**
     * The thumbnail currently shown; it is replaced on each rotation and recycled then and in
     * onDestroy.
     */
    private Bitmap thumbnailImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
        setContentView(R.layout.act3_post);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Intent intent = getIntent();
        filePath = intent.getStringExtra("filePath");

        twitter = (TextView) findViewById(R.id.act3_twitter);
        agreement = (TextView) findViewById(R.id.act3_agreement);

        // Each TextView's own text becomes its pattern, so the whole text matches and turns into
        // one link.
        final Pattern pattern_t = Pattern.compile(twitter.getText().toString());
        final Pattern pattern_a = Pattern.compile(agreement.getText()
                .toString());
        agreement = (TextView) findViewById(R.id.act3_agreement);

        mMatrix = new Matrix();
        mAngle = 0;

        // Ignores the matched text and returns the resource URI, so the link opens that address
        // whatever the label says.
        final Linkify.TransformFilter filter_t = new Linkify.TransformFilter() {

            @Override
            public String transformUrl(Matcher match, String url) {
                return getString(R.string.twitter_uri);
            }
        };

        final Linkify.TransformFilter filter_a = new Linkify.TransformFilter() {

            @Override
            public String transformUrl(Matcher match, String url) {
                return getString(R.string.agreement_uri);
            }
        };

        Linkify.addLinks(twitter, pattern_t,
                getString(R.string.twitter_uri), null, filter_t);
        Linkify.addLinks(agreement, pattern_a,
                null, null, filter_a);

        ImageView thumbnail = (ImageView) findViewById(R.id.act3_thumb);

        // Full-size decode; the result is scaled down just below.
        thumbnailImg = BitmapFactory.decodeFile(this.filePath);

        final int max = thumbnailImg.getWidth();
        final int pixelSize = getResources().getDimensionPixelSize(R.dimen.thumbnail_w);
        // The scale makes the width equal the thumbnail_w dimension and keeps the ratio: 800x600
        // with thumbnail_w of 200 px gives 0.25 and a 200x150 thumbnail.
        final float scale = (float)pixelSize/max;
        thumbnailImg = Bitmap.createScaledBitmap(thumbnailImg,(int) (thumbnailImg.getWidth() * scale),
                (int)(thumbnailImg.getHeight() * scale),true);
        thumbnail.setBackgroundColor(Color.GRAY);
        thumbnail.setPadding(2, 2, 2, 2);
        thumbnail.setImageBitmap(thumbnailImg);
    }

    private void imageRorate(){

        ImageView thumbnail = (ImageView) findViewById(R.id.act3_thumb);
        // Steps through 90, 180 and 270, then returns to 0 at 360, so mAngle is the total turn
        // modulo a full circle.
        mAngle += 90f;

        if(mAngle >= 360f){
            mAngle = 0f;
        }

        // Always 90 here because each call turns the already-turned thumbnail; only mAngle holds
        // the total.
        mMatrix.setRotate(90f, thumbnailImg.getWidth()/2, thumbnailImg.getHeight()/2);
        final Bitmap out = Bitmap.createBitmap(thumbnailImg, 0, 0, thumbnailImg.getWidth(),
                    thumbnailImg.getHeight(), mMatrix, true);

        // The old bitmap is freed only after the rotated copy exists, since createBitmap reads
        // from it.
        thumbnailImg.recycle();
        thumbnailImg = out;
        thumbnail.setImageBitmap(thumbnailImg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(thumbnailImg != null){
            thumbnailImg.recycle();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getSupportMenuInflater().inflate(R.menu.post, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId,
            MenuItem item) {

        // Each handled case still goes on to the superclass call below.
        switch (item.getItemId()) {

        case android.R.id.home:
            finish();
            break;

        case R.id.menu_post_send:
            // Nothing is sent yet; onPositiveClick starts the upload when it is given TAG_POST.
            final MyYNDialogFragment dialog = MyYNDialogFragment.newInstance(R.string.post_dialog_title);
            dialog.show(getSupportFragmentManager(), TAG_POST);
            break;

        case R.id.menu_post_rotate:
            imageRorate();
            break;

        default:
            break;
        }

        return super.onMenuItemSelected(featureId, item);
    }

    private void postDS(final String title, final String penName,
            final String tag) {

        MultipartEntity entity = new MultipartEntity();

        try {
            // Text parts are sent as UTF-8 so non-ASCII titles and names keep their characters;
            // CATEGORY and DEVICE use StringBody's default charset.
            entity.addPart("TITLE", new StringBody(title, Charset.forName("UTF-8")));
            entity.addPart("PN",new StringBody(penName,Charset.forName("UTF-8")));
            entity.addPart("TAG", new StringBody(tag, Charset.forName("UTF-8")));
            entity.addPart("CATEGORY", new StringBody("0"));
            entity.addPart("DEVICE", new StringBody(DEVICE));
            // filePath is the painting screen's temp.png, which onPositiveClick has just replaced
            // with the rotated copy, so the drawing is sent as the thumbnail shows it.
            entity.addPart("IMG", new FileBody(new File(this.filePath),"image/PNG"));

            // Runs the upload; its result comes back through the handler from postHandler, not
            // through this method.
            new HttpPostTask(this,getString(R.string.post_uri),
                    entity,postHandler(),getString(R.string.post_dialog_sending)).execute();

        } catch (UnsupportedEncodingException e) {
            // If a part cannot be built, no request starts and no dialog is shown.
            e.printStackTrace();
        }
    }

    /**
     * Both outcomes open a simple dialog, and its tag decides in onPositiveClick whether the
     * screen closes.
     */
    private HttpPostHandler postHandler(){

        return new HttpPostHandler() {

            @Override
            public void onPostFailed(String msg) {
                MySimpleDialogFragment dialog = MySimpleDialogFragment.newInstance(R.string.post_dialog_domiss_title,
                        R.string.post_dialog_domiss_messe);
                dialog.show(getSupportFragmentManager(), TAG_DOMISS);
            }

            @Override
            public void onPostCompleted(String post) {
                MySimpleDialogFragment dialog = MySimpleDialogFragment.newInstance(R.string.post_dialog_success_title,
                        R.string.post_dialog_success_messe);
                dialog.show(getSupportFragmentManager(), TAG_SUCCESS);

            }
        };

    }

    @Override
    public void onPositiveClick(String tag) {

        if (TAG_POST.equals(tag)){

            // Only a turned image is rewritten; at an angle of 0 the file is sent unchanged.
            if(mAngle != 0.0f){

                final Bitmap b = BitmapFactory.decodeFile(this.filePath);

                // One rotation by the whole angle; for example, three rotate taps give 270.
                mMatrix.setRotate(this.mAngle);
                final Bitmap out = Bitmap.createBitmap(b, 0, 0,
                        b.getWidth(), b.getHeight(), mMatrix, false);

                // The source is freed as soon as the rotated copy exists, so only one full-size
                // bitmap stays alongside the output.
                b.recycle();
                OutputStream os = null;
                try {
                    // Writes temp.png in the app's files directory, replacing any earlier one; a
                    // FileNotFoundException is only logged, and posting still goes on.
                    os = openFileOutput("temp.png", MODE_WORLD_READABLE);
                    out.compress(Bitmap.CompressFormat.PNG, 100,os);
                    out.recycle();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally{
                    // os stays null when openFileOutput failed, so there is nothing to close.
                    if(os != null){
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            EditText title = (EditText)findViewById(R.id.act3_et_title);
            EditText pn = (EditText)findViewById(R.id.act3_et_penname);
            EditText user_tag = (EditText)findViewById(R.id.act3_et_tag);

            postDS(title.getText().toString(),pn.getText().toString(),
                    user_tag.getText().toString());

        } else if (TAG_SUCCESS.equals(tag)){
            // After a successful post the screen closes; after a failure it stays open so the user
            // can send again.
            this.finish();

        } else if (TAG_DOMISS.equals(tag)){

        }
    }

    /**
     * Declining any dialog does nothing, and the form stays as it was.
     */
    @Override
    public void onNegativeClick(String tag) {
    }
}
