/*
 * Glide request extensions that turn off disk caching whenever the url fails isUrl, which includes
 * null. A matching url leaves the request unchanged.
 */
package com.pribelio.component.base.wrapper

import com.bumptech.glide.BitmapRequestBuilder
import com.bumptech.glide.BitmapTypeRequest
import com.bumptech.glide.DrawableTypeRequest
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.util.regex.Pattern

fun <TranscodeType,ModelType> BitmapRequestBuilder<ModelType,TranscodeType>.check(url:String?) :  BitmapRequestBuilder<ModelType,TranscodeType> {
  if(!url.isUrl()){
    return diskCacheStrategy(DiskCacheStrategy.NONE)
  }
  return this
}
fun <ModelType> BitmapTypeRequest<ModelType>.check(url:String?) :  BitmapTypeRequest<ModelType> {
  if(!url.isUrl()){
    // The cast gives back the receiver's subtype so the caller can keep using it.
    return diskCacheStrategy(DiskCacheStrategy.NONE) as BitmapTypeRequest<ModelType>
  }
  return this
}
fun DrawableTypeRequest<String>.check(url:String?) :  DrawableTypeRequest<String> {
  if(!url.isUrl()){
    return diskCacheStrategy(DiskCacheStrategy.NONE) as DrawableTypeRequest<String>
  }
  return this
}

fun String?.isUrl(): Boolean {
  if (this == null){
    return false
  }
  return Pattern.compile("((http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?)").matcher(this).matches()
}
