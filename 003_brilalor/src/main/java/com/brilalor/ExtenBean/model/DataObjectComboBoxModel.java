package com.brilalor.ExtenBean.model;

import com.brilalor.ExtenBean.DataObject;
import com.brilalor.ExtenBean.SimpleDataObject;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.ListDataListener;

/**
 * ComboBoxModel for ExtenBeans
 */
public class DataObjectComboBoxModel extends AbstractListModel implements Serializable,
		MutableComboBoxModel {

	private static final long serialVersionUID = -3380479683842575827L;
	DataObject currentObject;
    Vector listeners = new Vector();
    Vector items = new Vector();
    private int selectedIndex = -1;    
    
    /**
     * Changes are made straight to items. No ListDataEvent is fired for them; a removal keeps the
     * selected index on the selected item, or on the item before it when that one is removed.
     */
    public void addElement(Object o) {
    	items.addElement(o); 
	}


	public void insertElementAt(Object anObject, int index) {
   	 items.insertElementAt(anObject,index);
	}


	public void removeElement(Object anObject) {
   	 if (items.indexOf(anObject) >= 0) removeElementAt(items.indexOf(anObject));      
	}

	public void removeElementAt(int index) {
	   	 items.remove(index);      
	   	 if (index <= selectedIndex) selectedIndex--;
		}


	public int getSize() {
   	 return items.size();  
	}

    /**
     * An item not in the list gives index -1, so the next getSelectedItem falls back to the first
     * item.
     */
    public void setSelectedItem(Object anItem) {
        selectedIndex = items.indexOf(anItem);       
        fireContentsChanged(this, -1, -1);
	}
	
    /**
     * Reading the selection has a side effect: with no valid selection and a non-empty list, it
     * selects index 0. An empty list returns null.
     */
    public Object getSelectedItem (){
        if (selectedIndex >= 0){
            return items.get(selectedIndex);
        }else{
            if (items.size() > 0 ){
                selectedIndex = 0;
                return this.getSelectedItem();
            }
        }
        return null;
	}
    
  	public DataObjectComboBoxModel(){ 
    	
    }
   public DataObjectComboBoxModel(DataObject[] drs) {
		for (int i = 0; i < drs.length ; i++){
		    items.add(drs[i]);
		}
	}
 
    /**
     * Get the name of the dataobject at the index position.
     * @param index
     * @return the name or label for the specified element index
     */
    public String getNameAt(int index) {
    	currentObject = (DataObject) items.get(index);
    	// The list index is also used as the row index into the selected data object.
    	if (currentObject.getVal(index, currentObject.getKeyColName()) != null) {
    		String key = currentObject.getKeyColName();
    		return(String)(currentObject.getVal(index,key));
    	}
    	// Returned when the key column value is null.
    	return "Missing DataObject Name in ExtenBeanComboBoxModel.";
    }
    /**
     * Throws an ArrayStoreException if an item added through addElement is not a DataObject.
     */
    public DataObject[] getObjects(){
        return (DataObject[]) items.toArray(new DataObject[items.size()]);
    }
    
	public void addObject(SimpleDataObject wso) {
 	   items.add(wso);
	}
	
    public Object getElementAt(int index) {
        return items.get(index); 
	}

    public void removeListDataListener(ListDataListener listener) {
      super.removeListDataListener(listener);   
	}

    public void addListDataListener(ListDataListener listener) {
    	super.addListDataListener(listener);
	}
    
    
}
