# Grocer: the item shop (the items a new game lists in availableKeys).
say 杂货商 药水、卷轴，应有尽有，看看吧！
shop 1
