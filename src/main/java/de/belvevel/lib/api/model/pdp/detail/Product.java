/*
 * Full product record: texts, brand, ids, flags, pictures, videos, documents, analytical
 * components and the articles that can be bought. Fields are read-only except isChecked, a plain
 * boolean that defaults to false and changes through setChecked. getLowestArticlePrice scans every
 * article's price, and nullCheck turns missing amounts into Double.MAX_VALUE so they never win the
 * minimum.
 */
package de.belvevel.lib.api.model.pdp.detail;

import de.belvevel.lib.api.model.pdp.ingredients.AnalyticalComponent;

import java.util.List;

public class Product {
    /**
     * The list fields start as null and their getters return them as they are, so callers must
     * handle a null list.
     */
    private List<AnalyticalComponent> analysis = null;
    private List<Article> articles = null;
    private String description;
    private String summary;
    private AdditionalInfo additionalInfo;
    private List<Document> documents = null;
    private String brand;
    private String feedingRecommendationText;
    private String ingredientsText;
    private Integer id;
    private String locale;
    private String path;
    private Integer mainCategoryId;
    private Boolean dsoProduct;
    private String shopIdentifier;
    private Boolean newProduct;
    private PriceAggregate priceAggregate;
    private List<Picture> pictures = null;
    private Integer siteId;
    private String title;
    private List<Video> videos = null;
    private Integer groupId;
    private boolean isChecked;

    public AdditionalInfo getAdditionalInfo() {
        return additionalInfo;
    }

    public List<AnalyticalComponent> getAnalysis() {
        return analysis;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public String getBrand() {
        return brand;
    }

    public String getDescription() {
        return description;
    }

    public List<Document> getDocuments() {
        return documents;
    }

    public Boolean getDsoProduct() {
        return dsoProduct;
    }

    public String getFeedingRecommendationText() {
        return feedingRecommendationText;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public Integer getId() {
        return id;
    }

    public String getIngredientsText() {
        return ingredientsText;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Requires a non-null article list and a non-null price on each article. Takes the minimum
     * over five amounts of every article; e.g. one article with value 12.99 and reducedValue 9.99
     * (others null) plus a second with only value 8.50 gives 8.50. With no articles, or with all
     * amounts null, the result is Double.MAX_VALUE, so callers must check for it.
     */
    public double getLowestArticlePrice() {
        double lowestPrice = Double.MAX_VALUE;

        for (Article article : getArticles()) {
            lowestPrice = Math.min(lowestPrice, nullCheck(article.getPrice().getValue()));
            lowestPrice = Math.min(lowestPrice, nullCheck(article.getPrice().getIndividualValue()));
            lowestPrice = Math.min(lowestPrice, nullCheck(article.getPrice().getReducedValue()));
            lowestPrice = Math.min(lowestPrice, nullCheck(article.getPrice().getNonReducedValue()));
            lowestPrice = Math.min(lowestPrice, nullCheck(article.getPrice().getValueSet()));
        }

        return lowestPrice;
    }

    public Integer getMainCategoryId() {
        return mainCategoryId;
    }

    public Boolean getNewProduct() {
        return newProduct;
    }

    public String getPath() {
        return path;
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    public PriceAggregate getPriceAggregate() {
        return priceAggregate;
    }

    public String getShopIdentifier() {
        return shopIdentifier;
    }

    public Integer getSiteId() {
        return siteId;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Maps a missing amount to Double.MAX_VALUE, the same start value the minimum uses, so nulls
     * cannot lower it.
     */
    private double nullCheck(Double d) {
        return d != null ? d : Double.MAX_VALUE;
    }
}
