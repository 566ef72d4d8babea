/* ORDMAIN: entry module of MYLIB/ORDERS, starts a thread that ships */
THREAD SHIPPER;
ORDERS = 1;
ORDERS = 2;
ORDERS = 3;
/* end of program */
