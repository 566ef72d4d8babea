/* HELLO: greets and counts */
greeting = "Hello";
count = 1;
count = 2;
total = 12.75;
count = 3;
greeting = "Goodbye";
