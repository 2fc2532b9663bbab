/*
 * Builds a QR code bitmap on a loader thread and hands it to a BitmapPresenter. createQRCode reads
 * the 'qrcode' argument and uses a QRCodeInterface implementation that DexLoader loads at run time
 * from loochalibrary.jar.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.presenter.BitmapPresenter;
import com.teltano.loochadroid.loader.QRCodeInterface;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.utils.DexLoader;

public class QRCodeLoader extends AsyncPresenterLoader{

	@Override
	public Object loadInBackground() {
		return createQRCode();
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		deliverBitmap(loader, (Bitmap) data);
	}
	
	public QRCodeLoader(Context context, BitmapPresenter presenter){
		super(context, presenter);
	}
	public void deliverBitmap(Loader<Bitmap> loader, Bitmap bitmap) {
		((BitmapPresenter) getPresenter()).onBitmapLoaded(loader,
				bitmap);
	}
	
	public Bitmap createQRCode(){
		Bitmap bitmap = null;
		try {
			String content = getArgs().getString("qrcode");
			DexLoader dexLoader = DexLoader.getInstance();
			QRCodeInterface interfaceImpl = (QRCodeInterface) dexLoader.loadClass2("loochalibrary.jar","com.teltano.loochadroid.loader.impl.QRCodeImpl");
			bitmap = interfaceImpl.generateQRCode(content);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
}
