package app.image;

/** Members of ImageRequestOptions that nothing in the app calls; moved out unchanged: they override a Glide RequestOptions method (obfuscated name A) that could not be identified in the Glide library. */
final class ImageRequestOptionsPending {
  @Override public final ImageOptionsBase A() {
    return (ImageRequestOptions) super.A();
  }
}
