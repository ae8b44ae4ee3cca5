/*
 * Holds an average rating and review counts; averageRating is a primitive float, so it reads 0
 * when never set.
 */
package de.belvevel.lib.api.model.pdp.feedback;

public class ProductFeedbackModel {

    private float averageRating;
    private NumberOfReviews numberOfReviews;

    public float getAverageRating() {
        return averageRating;
    }

    public NumberOfReviews getNumberOfReviews() {
        return numberOfReviews;
    }



}
