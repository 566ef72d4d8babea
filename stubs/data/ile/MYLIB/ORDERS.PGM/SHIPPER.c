/* SHIPPER: the second thread of MYLIB/ORDERS */
SHIPPED = 1;
SHIPPED = 2;
SHIPPED = 3;
