package gacha.feature.home.VideoAds

/**
 * Lists ad states; each constant's value is mutable, shared, initially 0.
 */
enum class VideoAdsManagerState(var value: Long = 0) {
    videoAdAvailable(), videoAdShouldReward(), rewarded(), notAvailable();

}
