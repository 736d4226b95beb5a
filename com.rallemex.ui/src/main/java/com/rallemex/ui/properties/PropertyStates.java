package com.rallemex.ui.properties;

import com.rallemex.widget.ListItem;
import com.rallemex.widget.PropertyList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used by PropertySheetViewer to save and restore its state.
 * 
 *
 */
class PropertyStates {
	
	/**
	 * Maps category text to its expanded state. Entries survive later saves, so a category absent
	 * for a while keeps its last state.
	 */
	private Map fCategories = new HashMap();
	
	private int fOffset;
	
	/**
	 * -1 until a state has been saved.
	 */
	private int fIndex = -1;
	
	/**
	 * Item texts from the selection upward, leaf first, stopping at a category. For "x" under
	 * "Position" in category "Layout", this holds [x, Position] and fCategory is "Layout".
	 */
	private List fPaths = new ArrayList();
	
	private String fCategory;
	
	private PropertySheetViewer fViewer;
	
	public PropertyStates(PropertySheetViewer viewer) {
		fViewer = viewer;
	}

	/**
	 * Saves the current state of the property viewer.
	 */
	public void saveState(){
		PropertyList list = fViewer.fList;
		ListItem[] all = list.getItems();
		if(all.length > 0){				
			for(int i = 0; i < all.length; i++){
				if(all[i].isCategory())
					fCategories.put(all[i].getText(), all[i].isExpanded() ? Boolean.TRUE : Boolean.FALSE);
			}
			fIndex = list.getSelectionIndex();		
			// The selected row's distance from the top visible row, so restoring keeps it at the
			// same screen position.
			fOffset = fIndex - list.getOffset();			
			ListItem item = list.getItem(fIndex);
			fPaths.clear();
			fCategory = null;
			if(item != null){
				while (item != null && item.getText() != null) {
					if (item.isCategory()) {
						fCategory = item.getText();
						break;
					} else {
						fPaths.add(item.getText());
					}
					item = item.getParent();
				}
			}			
		}		
	}
	
	/**
	 * Restores the previous state of the property viewer.
	 */
	public void restoreState(){
		ListItem match = null;
		PropertyList list = fViewer.fList;
		ListItem[] all = list.getItems();
		if(all.length > 0){					
			if(fViewer.isShowCategories()){
				for(int i = 0; i < all.length; i++){
					if(all[i].isCategory()){
						// Categories never saved before default to expanded.
						boolean expanded = true;
						String title = all[i].getText();
						Boolean saved = (Boolean)fCategories.get(title);
						if(saved != null)
							expanded = saved.booleanValue();
						//expand or collapse the category based on its prevoius state
						all[i].setExpanded(expanded); 
						if(fCategory != null && fCategory.equals(title))
							match = all[i];
					}
				}
			}			
			if(fPaths.size() > 0){	
				if(fViewer.isShowCategories()){
					// With categories shown, top-level rows are categories, so the path search
					// starts at their children.
					List children = new ArrayList();
					for(int i = 0; i < all.length; i++){
						if(all[i].isCategory())
							children.addAll(Arrays.asList(all[i].getItems()));
					}
				    all = new ListItem[children.size()];
					children.toArray(all);						
				}
				int last = fPaths.size() - 1;
				// Walks the saved path from the outermost name down to the leaf, descending into
				// each match. It stops at an item with no children; match keeps the deepest match
				// found.
				outer : for(int i = last; i >= 0; i--){
					String text = (String) fPaths.get(i);
					for(int j = 0; j < all.length; j++){
						if(text.equals(all[j].getText())){
							match = all[j];
							//expand last category
							if(i == last && all[j].getParent() != null)
								all[j].getParent().setExpanded(true); 
							if(all[j].getItemCount() > 0){
								// Ancestors on the path are expanded; the final item itself is
								// left as is.
								if(i > 0)
									all[j].setExpanded(true); 
								all = all[j].getItems();								
							}else{
								break outer;
							}							
							break;
						}
					}
				}
			}						
		}
		//restore the selection of the list
		if(match != null){
			list.setSelection(match, fOffset);
		}else{
			// No match by text, so fall back to the saved row index.
			list.setSelection(fIndex, fOffset);
		}
	}
}
