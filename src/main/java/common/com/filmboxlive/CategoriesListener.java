/*
 * Declares two callbacks: one receives a list of Category objects, and one takes no arguments.
 */
package common.com.filmboxlive;

import common.com.filmboxlive.pojo.Category;

import java.util.ArrayList;

public interface CategoriesListener {

    public void categoriesReady(ArrayList<Category> categories);

    void error();
}
