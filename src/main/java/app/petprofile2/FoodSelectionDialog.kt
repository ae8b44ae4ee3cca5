/*
 * Multi-choice dialog that lets the user pick up to three food brands and hands the matching
 * PetModels to a listener. onCreate first reads the full list and the preselected list from the
 * arguments that newInstance stored, and binds the listener to the parent fragment. onCreateDialog
 * then builds the checklist from the translations. While the dialog is open, choices are tracked
 * as translation strings, and they are mapped back to PetModels only when OK is pressed.
 */
package app.petprofile2

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.petprofile.PetStrings
import de.bitiba.R
import de.belvevel.lib.api.model.petprofile.PetModel
import de.belvevel.lib.api.model.petprofile.getTranslationList

class FoodSelectionDialog : DialogFragment() {

    interface FoodSelectionListener {
        fun onFoodsSelected(list: ArrayList<PetModel>)
    }

    private var foodList = ArrayList<PetModel>()
    private var selectedList = ArrayList<PetModel>()
    lateinit var listener: FoodSelectionListener

    companion object Factory {
        /**
         * Both lists travel in the fragment arguments, so they come back with a recreated
         * fragment. onCreate reads them under the same keys.
         */
        fun newInstance(petFood: ArrayList<PetModel>, selectedPetFoodList: ArrayList<PetModel>): FoodSelectionDialog {
            val dialog = FoodSelectionDialog()
            val args = Bundle()
            args.putSerializable("EXTRA_FOOD_LIST", petFood)
            args.putSerializable("EXTRA_SELECTED_LIST", selectedPetFoodList)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
        // If the food list is empty, the dialog is created without a title, items or buttons.
        if (foodList.isNotEmpty()) {
            val foodArray = foodList.getTranslationList().toTypedArray()
            // Holds the translations of the ticked brands. It starts from the preselected list and
            // is updated by onItemChecked.
            val selectedFood = ArrayList<String>()
            if (selectedList.isNotEmpty()) {
                selectedFood.addAll(selectedList.getTranslationList())
            }
            val checkItems = buildCheckedItems(foodArray)
            builder.setTitle(R.string.pet_profile_details_favourite_brands)
            builder.setMultiChoiceItems(foodArray, checkItems) { dialog, which, isChecked ->
                onItemChecked(foodArray, selectedFood, checkItems, this, dialog, which, isChecked)
            }
            val okText = context?.resources?.getString(R.string.button_ok)
            builder.setPositiveButton(okText) { _, _ ->
                onPositiveClick(selectedFood, this)
            }
            val cancelText = context?.resources?.getString(R.string.button_cancel)
            builder.setNegativeButton(cancelText) { _, _ ->
                onNegativeClick()
            }
        }
        return builder.create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            val foods = args.getSerializable("EXTRA_FOOD_LIST")
            if (foods != null) {
                foodList = foods as ArrayList<PetModel>
            }
            val selected = args.getSerializable("EXTRA_SELECTED_LIST")
            if (selected != null) {
                selectedList = selected as ArrayList<PetModel>
            }
        }
        // The parent fragment must be a CreatePetProfileFragment, or this cast throws.
        listener = parentFragment as CreatePetProfileFragment
    }

    private fun buildCheckedItems(foodArray: Array<String>): BooleanArray {
        val checkItems = BooleanArray(foodArray.size)
        // A food counts as checked if it equals a model in the preselected list. Index j of
        // foodList marks index j of the checklist.
        val selectedSet = emptySet<PetModel>() + selectedList
        var j = 0
        while (j < foodList.size) {
            if (selectedSet.contains(foodList[j])) {
                checkItems[j] = true
            }
            j++
        }
        return checkItems
    }

    private fun onItemChecked(foodArray: Array<String>, selectedFood: ArrayList<String>, checkItems: BooleanArray, dialog: FoodSelectionDialog, optDialog: DialogInterface, position: Int, isChecked: Boolean) {
        val obj = foodArray[position]
        if (isChecked) {
            if (!selectedFood.contains(obj)) {
                // Caps the choice at three brands. With three already ticked, a fourth tick is
                // undone both in checkItems and in the list view, and a message is shown instead.
                if (selectedFood.size < 3) {
                    selectedFood.add(obj)
                    checkItems[position] = true
                } else {
                    checkItems[position] = false
                    (optDialog as AlertDialog).listView.setItemChecked(position, false)
                    Toast.makeText(dialog.activity, PetStrings.brandsInfo, Toast.LENGTH_LONG).show()
                }
            }
        } else if (selectedFood.contains(obj)) {
            selectedFood.remove(obj)
            checkItems[position] = false
        }
    }

    private fun onNegativeClick() {
    }

    private fun onPositiveClick(selectedFood: ArrayList<String>, dialog: FoodSelectionDialog) {
        val selectedBrands = ArrayList<PetModel>()
        if (selectedFood.isNotEmpty()) {
            // Each chosen translation is compared with every food's translation, so two foods that
            // share a translation are both returned. An empty choice delivers an empty list.
            for (food in selectedFood) {
                for (selected in dialog.foodList) {
                    if (food == selected.translation) {
                        selectedBrands.add(selected)
                    }
                }
            }
        }
        dialog.listener.onFoodsSelected(selectedBrands)
    }
}
