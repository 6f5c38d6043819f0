package jp.co.gartelor.takami.spline;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import java.nio.ByteBuffer;

/**
 * Canvasに表示する為に使うインターフェース|
 *
 */

public interface SplineCanvas {

    public interface SplineCallback {

        /**
         * 送られてきたピクセルカラーをセットする|取得1/1|
         *
         * @param color
         */
        void sendPixelColor(int color);

        /**
         * 送られてきたピクセルをセットする|取得1/2|
         *
         * @param pixels
         */
        void sendPixels(byte[] pixels);

        /**
         * 塗りつぶし作業が始まる前呼ばれる
         */
        void onFillBegin();

        /**
         * 塗りつぶしたのと同時に呼ばれる
         */
        void onFillDone();

        /**
         * 初期化処理終了通知(どこでも呼べる)
         */
        void initFinish();

        /**
         * Reports whether the undo cursor is at the bottom and at the top of the cache.
         */
        void cachePosition(boolean buttom,boolean top);
    }

    /**
     * ツールの種類|DrawTypeと描画ツールか否かを持つ|
     */
    public enum Tool {

        //**********DrawTool**********//
        /** 描画ツール型 (描画ツール 筆、スポイト、バケツなど) **/
        Brush(DrawType.Tool,true),
        /**
         * Spuit and Baketu are drawing tools, like Brush.
         */
        Spuit(DrawType.Tool,true),
        Baketu(DrawType.Tool,true),

        /** ツール型 (画像ツール、移動などのツール)**/
        Redo(DrawType.Tool),
        Clear(DrawType.Tool),
        Undo(DrawType.Tool),
        Eraser(DrawType.Tool);

        /** 対応Toolタイプ **/
        private DrawType type;
        private boolean drawTool;

        private Tool(DrawType type,boolean drawTool) {
            this.type = type;
            this.drawTool = drawTool;
        }

        private Tool(DrawType type){
            this(type,false);
        }

        public boolean isDrawTool(){
            return this.drawTool;
        }

        /**
         * ツールのタイプを 取得する
         * @return ツールのタイプ
         */
        public DrawType getType() {
            return type;
        }

        enum DrawType {

            /**
             * ToolはCanvasの状態に変えることができる
             */
            Tool,

            /**
             * CanvasはCanvas状態大きさはViewに依存
             */
            Canvas,

            /**
             * Resume and Save have no descriptions in this enum.
             */
            Resume,

            Save
        }
    }

    /**
     * Toolによって操作状態が変わる<br>
     * Canvas状態の時のみ描画できる
     */
    public interface SplineSurfaceCanvas extends SplineCanvas {

        void render();

        void setBitmap(Bitmap bitmap);

        /**
         * bmp画像を削除し新しくする|DrawCanvas|
         */
        void clearCanvas(int backcolor);

        /**
         * Canvas用のBitmapを抜き取る｜DrawCahnvas|
         *
         * @return bmp
         */
        Bitmap getCanvasImage();

        /**
         * Colorを設定する|DrawTool|
         *
         * @param color
         */
        void setColor(int color, int alpha);

        void setBrush(Bitmap brush);

        /**
         * 消しゴムか色を設定する|DrawTool|
         * @param brush ブラシ
         * @param rotate ブラシを進行方向に回転させるか
         */
        void changeBrushType(Bitmap brush, boolean rotate);
    }

    /**
     * タッチ処理|
     *
     * @param event
     * @return
     */
    boolean onTouch(MotionEvent event);

    /**
     * ピクセル配列を取得する|SplineView|
     * @return ピクセル
     */
    ByteBuffer getPixelBuffer();

    /**
     * キャンバスを移動させる|SplineView|
     * @param dx floatベクトル
     * @param dy floatベクトル
     */
    void moveCanvas(float dx, float dy);

    /**
     * キャンバスの背景色を取得する|SplineView|
     * @return color値
     */
    int getBackcolor();

    /**
     * ピクセル配列を取得する|SplineView|
     */
    void getPixelArray();

    /**
     * Converts a view coordinate into the matching canvas coordinate under the current matrix.
     */
    float getMatrixXPosition(float x);

    float getMatrixYPosition(float y);

    /**
     * 拡大率を取得する
     * @return 拡大率
     */
    float getScale();

    /**
     * 選択されているColorToolのColorを変える|ColorTool|
     */
    void setColor(float r, float g, float b, float a);

    /**
     * 色を設定する|DrawTool| 適用されていなければなにもしない
     *
     * @param r
     *            1~255の値(R)
     * @param g
     *            1~255の値(G)
     * @param b
     *            1~255の値(B)
     * @param a
     *            不透明度(A)
     */
    void setColor(int r, int g, int b, float a);

    /**
     * Tool変更イベント|活性状態を変更する|Tool|
     *
     * @param tool
     */
    void toolChange(Tool tool);

    /**
     * ブラシサイズを変更する|適用されていなければ何もしない|
     *
     * @param size
     *            ブラシサイズ
     */
    void setBrushSize(float size);

    /**
     * ブラシセットを設定する|
     *
     * @param bset
     *            ブラシセット
     */
    void setBurshSet(BrushSet bset);

    /**
     * ブラシを変更する|適用されていなければ何もしない|
     *
     * @param bType
     *            ブラシタイプ
     */
    void changeBrushType(int bType);

    /**
     * Undo処理
     */
    void undo();

    /**
     * Redo処理
     */
    void redo();

    /**
     * 選択しているツールを取得する
     * @return 選択しているツール
     */
    Tool getTool();

    /**
     * ツールのものをチェイン(入れ替え)します|ブラシ → 消しゴム|
     *
     * ToDo あまりよくはない
     */
    void toolToggle();

    /**
     * 指定位置の色を取得する|色は配列で取得できます|
     *
     * @param x
     *            位置x
     * @param y
     *            位置y
     * @return int色
     */
    int getPixelColor(int x, int y) throws Exception;
}
