/*
 * Pairs a WebImage with an optional listener to form one queued download job. isValid lets the
 * worker skip jobs whose listener no longer wants the result. equals and hashCode both compare the
 * listener and the image, so two requests match only when both fields match.
 */
package com.gallavan.browser.app.Network;

import com.gallavan.browser.app.Image.WebImage;

public class ImageDownloadRequest {
	private WebImage webImage;
	private ImageDownloadListener listener;

	public ImageDownloadRequest(WebImage webImage, ImageDownloadListener listener) {
		this.webImage= webImage;
		this.listener = listener;
	}

	/**
	 * A request with no listener is always treated as valid; otherwise the listener decides.
	 */
	public boolean isValid(){
		if(listener == null){
			return true;
		}
		return listener.isValid();
	}

	public ImageDownloadListener getListener() {
		return listener;
	}

	public WebImage getWebImage() {
		return webImage;
	}
	
	@Override
	public int hashCode(){
		final int prime= 31;
		int result= 1;
		result= prime * result + ((listener == null) ? 0 : listener.hashCode());
		result= prime * result + ((webImage == null) ? 0 : webImage.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj){
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		ImageDownloadRequest other= (ImageDownloadRequest) obj;
		if(listener == null){
			if(other.listener != null)
				return false;
		} else if(!listener.equals(other.listener))
			return false;
		if(webImage == null){
			if(other.webImage != null)
				return false;
		} else if(!webImage.equals(other.webImage))
			return false;
		return true;
	}

	@Override
	public String toString(){
		// Only the image is shown; the listener is left out.
		return "ImageDownloadRequest [webImage="+webImage+"]";
	}

}
