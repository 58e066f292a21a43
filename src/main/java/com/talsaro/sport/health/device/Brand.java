package com.talsaro.sport.health.device;

public enum Brand {
    kHuawei("huawei"),
    kXiaomi("mi"),
    kMeizu("meizu"),
    kOppo("oppo"),
    kVivo("vivo"),
    kSamsung("Samsung"),
    lCoolpad("Coolpad"),
    kUnknow("unknow"),
    kXiaomi2("xiaomi");
    private String brandName;

    Brand(String brand) {
        this.brandName = brand;
    }

    @Override
    public String toString() {

        return brandName;
    }

    /**
     * The brand string must be upper case, since names are upper-cased before contains. The first
     * match in declaration order wins, so "XIAOMI" matches kXiaomi through "MI".
     */
    public static Brand ofBrand(String brand) {
        for (Brand b : Brand.values()) {
            if (brand.contains(b.brandName.toUpperCase())) {
                return b;
            }
        }
        return kUnknow;
    }
}
