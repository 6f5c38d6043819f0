/*
 * An image view that reads a name, a URI string and a numeric id from its XML attributes. A tap
 * opens the URI through a view intent on the view's context, and a long press shows the name in a
 * short toast. The id defaults to -1 when the attribute is absent, and getAppId exposes it so a
 * container can find this icon.
 */
package jp.co.gartelor.takami.mytakamilibs.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import jp.co.gartelor.takami.mytakamilibs.R;

public class AppIconView extends ImageView {
    
    private int appId;
    private String uriStr;
    private String appName;

    public AppIconView(Context context, AttributeSet attrs) {
        super(context,attrs);
        final TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.AppIconView);
        appName = tArray.getString(R.styleable.AppIconView_app_name);
        uriStr = tArray.getString(R.styleable.AppIconView_app_url);
        appId =  tArray.getInteger(R.styleable.AppIconView_app_id, -1);
       
        setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // With no URI attribute set, a tap is simply ignored.
                if (uriStr == null) {
                    return;
                }
                Uri uri = Uri.parse(uriStr);
                Intent i = new Intent(Intent.ACTION_VIEW,uri);
                getContext().startActivity(i);
            }
        });
        
        setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(getContext(), appName, Toast.LENGTH_SHORT).show();
				// Returning true consumes the long press, so the click listener does not also fire
				// and open the URI.
				return true;
			}
		});
     }

    public int getAppId() {
        return appId;
    }
}
