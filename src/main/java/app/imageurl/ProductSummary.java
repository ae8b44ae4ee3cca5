package app.imageurl;

import java.util.Objects;

/**
 * Equality uses only name, code, url and count, so id, group and originalName do not affect it.
 * The compared object's name, code and url must be non-null. Any other type, including null, falls
 * to identity comparison and is unequal.
 */
public class ProductSummary {
    private final int id;
    private final String name;
    private final String url;
    private final int count;
    private final String code;
    private final String group;
    private String originalName;

    /**
     * originalName starts out equal to name.
     */
    public ProductSummary(int id, String name, String url, int count, String code, String group) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.count = count;
        this.code = code;
        this.group = group;
        this.originalName = name;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getCount() {
        return count;
    }

    public String getCode() {
        return code;
    }

    public String getGroup() {
        return group;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ProductSummary) {
            ProductSummary other = (ProductSummary) obj;
            return other.getName().equals(name)
                    && other.getCode().equals(code)
                    && other.getUrl().equals(url)
                    && other.getCount() == count;
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, code, url, count);
    }

    public int getId() {
        return id;
    }

    public String getOriginalName() {
        return originalName;
    }

    /** The shop's language code (the code). */
    public String getLanguage() {
        return code;
    }

    /** The shop's domain (the url). */
    public String getDomain() {
        return url;
    }

    /** The shop's site id (the id). */
    public int getSiteId() {
        return id;
    }

    /** The country id the shop services use for this entry (the id). */
    public int getCountryId() {
        return id;
    }

    /** The delivery country the search tracking reports for this entry (the id). */
    public int getDeliverCountry() {
        return id;
    }

    /**
     * The consent type of the shop country: 1 = the consent rules (GDPR) apply, which holds for
     * every shop country of this app.
     */
    public int getType() {
        return 1;
    }

    /**
     * Use this overload when originalName should differ from name.
     */
    public ProductSummary (int id, String name, String originalName, String url, int count, String code, String group) {
        this(id, name, url, count, code, group);
        this.originalName = originalName;
    }
}
