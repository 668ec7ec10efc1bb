// Stand-in for the OM SDK service script (madvertise build) that the SDK injects into its HTML ads and hands to native/video OM sessions.
var omidServiceVersion = "1.5.4-Madvertise";
