-- Datos de demostración de MasVentas (generados; una sentencia por bloque terminado en ';').

-- Terminal: IP pública, usuario habitual, nº de imágenes en la consulta de artículos (0 = lista).
INSERT INTO CONFIGURACION VALUES
	('127.0.0.1', 'demo', 0);

-- Empresa (una sola fila).
INSERT INTO CONFIGURACION_EMPRESA (COD_EMPRESA, NOM_EMPRESA, NIF, DOMICILIO, POBLACION, PROVINCIA, CP, TELEFONO, MAIL, WEB, NIVEL_CLASIFICACION, MARCA, NIVEL_1, NIVEL_2, NIVEL_3, IVA_1, IVA_2, IVA_3, IVA_4, IVA_5, IVA_6, IVA_7, IVA_8, IVA_9, IVA_10, IVA_INCLUIDO, FECHA_ULTIMA_CARGA, FECHA_ULTIMA_LIQUIDACION, FIRMAR_PEDIDOS, FIRMAR_ALBARANES, FIRMAR_FACTURAS, TARIFA_UNICA, EXISTENCIA_NEGATIVA, EXISTENCIA_NEGATIVA_LOTES, PEDIDOS_NEGATIVOS, LIMITE_VENTAS_SIN_NIF, RECARGO_1, RECARGO_2, RECARGO_3, RECARGO_4, RECARGO_5, RECARGO_6, RECARGO_7, RECARGO_8, RECARGO_9, RECARGO_10) VALUES
	('1', 'Distribuciones Demo S.L.', 'B47123456', 'CLSantiago                                         12   2 A ', 'Valladolid', 'Valladolid', '47001', '983000111', 'info@distribucionesdemo.es', 'www.distribucionesdemo.es', 3, 1, 'Familia', 'Subfamilia', 'Formato', 21.0, 10.0, 4.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0, '1/12/2026 8:30:0', '30/11/2026 19:0:0', 1, 1, 0, 1, 0, 0, 1, 400.0, 5.2, 1.4, 0.5, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);

-- Sesión por defecto: sin ruta de visita elegida (COD_RUTA 0).
INSERT INTO SESION VALUES
	('1', 0, '', -1, 0, 0, 0, 0);

INSERT INTO ALMACEN VALUES
	(1, 'Almacén central'),
	(2, 'Furgoneta 1');

INSERT INTO SERIES VALUES
	(0, 'Serie general'),
	(1, 'Serie rectificativa');

INSERT INTO VENDEDORES VALUES
	(1, 'Demo'),
	(2, 'Laura Martín');

INSERT INTO RUTAS VALUES
	(1, 'Ruta Centro'),
	(2, 'Ruta Norte'),
	(3, 'Ruta Polígono');

INSERT INTO ZONAS VALUES
	(1, 'Centro'),
	(2, 'Norte'),
	(3, 'Polígono industrial');

INSERT INTO TIPOS_CLIENTE VALUES
	(1, 'Hostelería'),
	(2, 'Alimentación'),
	(3, 'Colectividades');

INSERT INTO FORMAS_PAGO VALUES
	(1, 'Contado', 1),
	(2, 'Recibo domiciliado 30 días', 4),
	(3, 'Recibo domiciliado 60 días', 8),
	(4, 'Transferencia 30 días', 2),
	(5, 'Pagaré 90 días', 32);

-- Provincias en el orden de su código (la búsqueda de clientes usa el código como posición).
INSERT INTO PROVINCIA VALUES
	('01', 'Álava'),
	('02', 'Albacete'),
	('03', 'Alicante'),
	('04', 'Almería'),
	('05', 'Ávila'),
	('06', 'Badajoz'),
	('07', 'Illes Balears'),
	('08', 'Barcelona'),
	('09', 'Burgos'),
	('10', 'Cáceres'),
	('11', 'Cádiz'),
	('12', 'Castellón'),
	('13', 'Ciudad Real'),
	('14', 'Córdoba'),
	('15', 'A Coruña'),
	('16', 'Cuenca'),
	('17', 'Girona'),
	('18', 'Granada'),
	('19', 'Guadalajara'),
	('20', 'Gipuzkoa'),
	('21', 'Huelva'),
	('22', 'Huesca'),
	('23', 'Jaén'),
	('24', 'León'),
	('25', 'Lleida'),
	('26', 'La Rioja'),
	('27', 'Lugo'),
	('28', 'Madrid'),
	('29', 'Málaga'),
	('30', 'Murcia'),
	('31', 'Navarra'),
	('32', 'Ourense'),
	('33', 'Asturias'),
	('34', 'Palencia'),
	('35', 'Las Palmas'),
	('36', 'Pontevedra'),
	('37', 'Salamanca'),
	('38', 'Santa Cruz de Tenerife'),
	('39', 'Cantabria'),
	('40', 'Segovia'),
	('41', 'Sevilla'),
	('42', 'Soria'),
	('43', 'Tarragona'),
	('44', 'Teruel'),
	('45', 'Toledo'),
	('46', 'Valencia'),
	('47', 'Valladolid'),
	('48', 'Bizkaia'),
	('49', 'Zamora'),
	('50', 'Zaragoza'),
	('51', 'Ceuta'),
	('52', 'Melilla');

INSERT INTO SIGNATURA VALUES
	('AV', 'Avenida'),
	('CL', 'Calle'),
	('CR', 'Carretera'),
	('PS', 'Paseo'),
	('PZ', 'Plaza'),
	('PG', 'Polígono'),
	('RD', 'Ronda'),
	('TR', 'Travesía');

-- Clientes. DOMICILIO con formato fijo de 60 caracteres: 2 siglas + 49 calle + 3 número + 2 escalera + 2 piso + 2 puerta.
INSERT INTO CLIENTES (CODIGO, NOMBRE, ALIAS, NIF, DOMICILIO, POBLACION, CP, PROVINCIA, TELEFONO, FAX, MAIL, WEB, OBSERVACIONES, AVISO, DESCUENTO_LINEA, RECARGO, TARIFA, ZONA, TIPO, VENDEDOR, MEDIANERO, FORMA_PAGO, DIA_PAGO_1, DIA_PAGO_2, DIA_PAGO_3, MES_NO_PAGO, CCC, RIESGO, RIESGO_AVISO, RIESGO_CANCELADO) VALUES
	(0, 'CLIENTES VARIOS', 'CLIENTES VARIOS', '', 'CLSantiago                                         12       ', 'Valladolid', '47001', 'Valladolid', '', '', '', '', 'Ventas a clientes ocasionales', '', '', 'N', 0, -1, -1, 1, -1, 1, -1, -1, -1, 0, '', -1.0, -1.0, 0),
	(1, 'Hostelería Plaza Mayor S.L.', 'Bar La Plaza', 'B47000011', 'PZMayor                                            5        ', 'Valladolid', '47001', 'Valladolid', '983111201', '983111202', 'barlaplaza@example.com', 'www.barlaplaza.example.com', 'Descarga por la puerta trasera', 'Cerrado los lunes', '5', 'N', 0, 1, 1, 1, -1, 2, 10, 25, -1, 8, '21000418450200051332', 3000.0, 2500.0, 0),
	(2, 'Ultramarinos Gómez S.C.', 'Ultramarinos Gómez', 'J47000022', 'CLPlaterías                                        14   1 B ', 'Valladolid', '47002', 'Valladolid', '983111301', '', 'gomez@example.com', '', '', '', '', 'N', 0, 1, 2, 1, -1, 3, 15, -1, -1, 0, '01822370460011223344', 1500.0, 1200.0, 0),
	(3, 'María López García', 'Frutería María', '12345678Z', 'CLTeresa Gil                                       23       ', 'Valladolid', '47002', 'Valladolid', '983111401', '', '', '', '', '', '', 'S', 0, 1, 2, 1, -1, 1, -1, -1, -1, 0, '', -1.0, -1.0, 0),
	(4, 'Residencia San Pablo S.A.', 'Residencia San Pablo', 'A47000044', 'AVde Salamanca                                     101      ', 'Valladolid', '47014', 'Valladolid', '983111501', '983111502', 'compras@sanpablo.example.com', '', 'Pedido mínimo 150 euros', '', '3+2', 'N', 0, 2, 3, 1, -1, 4, -1, -1, -1, 0, '', 6000.0, 5000.0, 0),
	(5, 'Café Norte S.L.', 'Café Norte', 'B47000055', 'PSde Zorrilla                                      40       ', 'Valladolid', '47006', 'Valladolid', '983111601', '', 'cafenorte@example.com', '', '', '', '', 'N', 0, 2, 1, 2, -1, 2, 5, -1, -1, 8, '20854561580300112233', 2000.0, 1800.0, 0),
	(6, 'Panadería Hermanos Ruiz C.B.', 'Panadería Ruiz', 'E47000066', 'CLIndustrias                                       8        ', 'Valladolid', '47012', 'Valladolid', '983111701', '', '', '', '', 'Cliente con riesgo cancelado', '', 'N', 0, 2, 2, 2, -1, 1, -1, -1, -1, 0, '', 1000.0, 800.0, 1),
	(7, 'Comedores Industriales del Duero S.A.', 'Comedores Duero', 'A47000077', 'PGSan Cristóbal                                    3        ', 'Valladolid', '47012', 'Valladolid', '983111801', '983111802', 'pedidos@comedoresduero.example.com', '', '', '', '', 'N', 0, 3, 3, 1, -1, 3, 20, -1, -1, 0, '00810216780001234567', -1.0, -1.0, 0),
	(8, 'Bar Madrid S.L.', 'Bar Madrid', 'B28000088', 'CLde Alcalá                                        120  3 C ', 'Madrid', '28009', 'Madrid', '915551001', '', 'barmadrid@example.com', '', '', '', '', 'N', 0, 3, 1, 2, 1, 1, -1, -1, -1, 0, '', -1.0, -1.0, 0);

INSERT INTO INSTALACIONES (CLIENTE, CODIGO, NOMBRE, DOMICILIO, POBLACION, CP, TELEFONO) VALUES
	(4, 1, 'Residencia San Pablo - Cocina', 'CLFray Luis de León                                2        ', 'Valladolid', '47002', '983111511'),
	(4, 2, 'Residencia San Pablo - Cafetería', 'AVde Salamanca                                     103      ', 'Valladolid', '47014', '983111512'),
	(7, 1, 'Comedor planta Renault', 'CRde Madrid                                        KM3      ', 'Valladolid', '47008', '983111811');

-- Rutas: ORDEN 1..n por ruta; INSTALACION -1 = el propio cliente.
INSERT INTO CLIENTES_DE_RUTA (RUTA, ORDEN, CLIENTE, INSTALACION, NOTA) VALUES
	(1, 1, 1, -1, 'Dejar la mercancía antes de las 11:00'),
	(1, 2, 2, -1, ''),
	(1, 3, 3, -1, 'Cobrar albaranes pendientes'),
	(1, 4, 4, 1, ''),
	(2, 1, 5, -1, ''),
	(2, 2, 6, -1, 'Llamar antes de ir'),
	(2, 3, 4, 2, ''),
	(3, 1, 7, 1, 'Acceso por la puerta 2'),
	(3, 2, 6, -1, ''),
	(3, 3, 1, -1, '');

-- Cuentas bancarias con CCC de 20 dígitos y dígitos de control válidos (Varios.comprobarCC).
INSERT INTO CUENTAS_BANCARIAS (CLIENTE, CODIGO, CCC, NOMBRE) VALUES
	(1, 1, '21000418450200051332', 'CaixaBank'),
	(1, 2, '00491500010512345678', 'Banco Santander'),
	(2, 1, '01822370460011223344', 'BBVA'),
	(5, 1, '20854561580300112233', 'Ibercaja'),
	(7, 1, '00810216780001234567', 'Banco Sabadell');

-- CONTACTOS: cliente, código, instalación, nombre, teléfono, cargo, mail, responsable de mercancía.
INSERT INTO CONTACTOS VALUES
	(1, 1, -1, 'Javier Plaza', '600111201', 'Gerente', 'javier@example.com', 0),
	(1, 2, -1, 'Ana Torres', '600111202', 'Encargada de almacén', 'ana@example.com', 1),
	(4, 1, 1, 'Pedro Sanz', '600111501', 'Jefe de cocina', 'cocina@sanpablo.example.com', 1),
	(4, 2, 2, 'Lucía Pérez', '600111502', 'Cafetería', '', 0),
	(7, 1, 1, 'Marta Gil', '600111801', 'Compras', 'marta@comedoresduero.example.com', 1);

INSERT INTO MARCA VALUES
	(1, 'Fuentevera'),
	(2, 'Colarex'),
	(3, 'Huerta Sol'),
	(4, 'Olivar del Duero'),
	(5, 'Limpiatot');

-- Clasificación: TIPO 1 familia, 2 subfamilia, 3 formato.
INSERT INTO FILTRO_CLASIFICACION (TIPO, SECCION, GAMA, MODELO, NOMBRE) VALUES
	(1, 1, 0, 0, 'Bebidas'),
	(1, 2, 0, 0, 'Alimentación'),
	(1, 3, 0, 0, 'Limpieza'),
	(2, 1, 1, 0, 'Aguas'),
	(2, 1, 2, 0, 'Refrescos'),
	(2, 1, 3, 0, 'Zumos'),
	(2, 2, 1, 0, 'Aceites'),
	(2, 2, 2, 0, 'Lácteos'),
	(2, 2, 3, 0, 'Arroces y pastas'),
	(2, 3, 1, 0, 'Detergentes'),
	(2, 3, 2, 0, 'Lejías'),
	(3, 1, 1, 1, 'Pack'),
	(3, 1, 2, 1, 'Lata'),
	(3, 1, 3, 1, 'Brik'),
	(3, 2, 1, 1, 'Garrafa'),
	(3, 2, 2, 1, 'Caja'),
	(3, 2, 3, 1, 'Paquete'),
	(3, 3, 1, 1, 'Botella'),
	(3, 3, 2, 1, 'Botella');

-- Artículos: LOTE 1 = controlado por lotes; TIPOIVA 1 (21 %), 2 (10 %), 3 (4 %). La tarifa 0 es PRECIO.
INSERT INTO ARTICULOS (PRODUCTO, ARTICULO, CODIGO_EAN, NOMBRE, PRECIO, LOTE, TIPOIVA, SECCION, GAMA, MODELO, MARCA) VALUES
	('BEB', 1, '8412345000011', 'Agua mineral 1,5 L pack 6', 2.4, 0, 2, 1, 1, 1, 1),
	('BEB', 2, '8412345000028', 'Refresco de cola lata 33 cl pack 24', 9.6, 0, 1, 1, 2, 1, 2),
	('BEB', 3, '8412345000035', 'Zumo de naranja 1 L', 1.35, 1, 2, 1, 3, 1, 3),
	('ALI', 1, '8412345000042', 'Aceite de oliva virgen extra 5 L', 27.9, 1, 3, 2, 1, 1, 4),
	('ALI', 2, '8412345000059', 'Leche entera brik 1 L caja 6', 5.1, 1, 3, 2, 2, 1, 3),
	('ALI', 3, '8412345000066', 'Arroz redondo 1 kg', 1.2, 0, 3, 2, 3, 1, 3),
	('LIM', 1, '8412345000073', 'Detergente líquido 3 L', 6.75, 0, 1, 3, 1, 1, 5),
	('LIM', 2, '8412345000080', 'Lejía 2 L', 1.1, 0, 1, 3, 2, 1, 5);

-- Existencias en los almacenes 1 y 2. Sin lote: LOTE '' y FECHA_CADUCIDAD '01-01-1900'.
INSERT INTO EXISTENCIAS (PRODUCTO, ARTICULO, ALMACEN, LOTE, STOCK, FECHA_CADUCIDAD) VALUES
	('BEB', 1, 1, '', 240.0, '01-01-1900'),
	('BEB', 1, 2, '', 24.0, '01-01-1900'),
	('BEB', 2, 1, '', 60.0, '01-01-1900'),
	('BEB', 2, 2, '', 10.0, '01-01-1900'),
	('ALI', 3, 1, '', 150.0, '01-01-1900'),
	('ALI', 3, 2, '', 20.0, '01-01-1900'),
	('LIM', 1, 1, '', 35.0, '01-01-1900'),
	('LIM', 1, 2, '', 6.0, '01-01-1900'),
	('LIM', 2, 1, '', 80.0, '01-01-1900'),
	('LIM', 2, 2, '', 0.0, '01-01-1900'),
	('BEB', 3, 1, 'Z2610A', 48.0, '2027-03-31'),
	('BEB', 3, 1, 'Z2611B', 36.0, '2027-05-15'),
	('BEB', 3, 2, 'Z2610A', 12.0, '2027-03-31'),
	('ALI', 1, 1, 'AC2609', 20.0, '2028-09-30'),
	('ALI', 1, 1, 'AC2611', 15.0, '2028-11-30'),
	('ALI', 1, 2, 'AC2609', 4.0, '2028-09-30'),
	('ALI', 2, 1, 'LE2611', 30.0, '2026-11-20'),
	('ALI', 2, 1, 'LE2612', 60.0, '2027-02-28'),
	('ALI', 2, 2, 'LE2612', 12.0, '2027-02-28');

-- Catálogo: imágenes en assets (Constantes.CARPETA_IMAGENES_ARTICULOS); ARCHIVO NULL muestra la imagen por defecto.
INSERT INTO ARTICULOS_IMAGENES (ID_IMAGEN, PRODUCTO, ARTICULO, ARCHIVO) VALUES
	(1, 'BEB', 1, 'Imagenes/Articulos/BEB_1.png'),
	(2, 'BEB', 2, 'Imagenes/Articulos/BEB_2.png'),
	(3, 'BEB', 3, 'Imagenes/Articulos/BEB_3.png'),
	(4, 'ALI', 1, 'Imagenes/Articulos/ALI_1.png'),
	(5, 'ALI', 2, NULL),
	(6, 'ALI', 3, NULL),
	(7, 'BEB', 1, 'Imagenes/Articulos/BEB_1_2.png');

-- OFERTA: tipo, producto, artículo, hasta fecha, desde/hasta cantidad, regalo (producto '' = sin regalo), proporciones, indivisible.
INSERT INTO OFERTA VALUES
	(1, 'BEB', 2, '31/12/2026', 10.0, 99.0, 'BEB', 2, 10.0, 1.0, 1),
	(1, 'BEB', 1, '31/12/2026', 20.0, 200.0, 'BEB', 3, 20.0, 1.0, 0),
	(1, 'ALI', 3, '30/06/2027', 10.0, 50.0, '', 0, 0.0, 0.0, 0),
	(2, 'LIM', 1, '31/12/2026', 5.0, 999.0, '', 0, 0.0, 0.0, 0);

-- Documentos (OPERACION 30 pedido, 50 albarán, 70 factura) con PENDIENTE para los cobros.
INSERT INTO DOCUMENTOS VALUES
	(50, 1764000000000, '2026-11-24 10:15:00', 0, 1, 1, 105.6, 15.84, 121.44, 121.44, '', 1),
	(70, 1764100000000, '2026-11-25 12:30:00', 0, 1, 1, 96.3, 10.74, 87.04, 107.04, '', 1),
	(70, 1764200000000, '2026-11-26 09:45:00', 0, 2, 2, 75.0, 3.0, 78.0, 78.0, '', 1),
	(50, 1764300000000, '2026-11-27 11:00:00', 0, 2, 4, 101.7, 6.5, 108.2, 108.2, '', 1),
	(30, 1764400000000, '2026-11-28 16:20:00', 0, 1, 5, 28.8, 6.05, 0.0, 34.85, '', 1);

INSERT INTO DOCUMENTOS_LINEAS VALUES
	(1764000000000, 'BEB', 1, '', 24.0, 2.4, '', 2, 57.6),
	(1764000000000, 'BEB', 2, '', 5.0, 9.6, '', 1, 48.0),
	(1764100000000, 'ALI', 1, 'AC2609', 2.0, 27.9, '', 3, 55.8),
	(1764100000000, 'LIM', 1, '', 6.0, 6.75, '', 1, 40.5),
	(1764200000000, 'ALI', 2, 'LE2612', 10.0, 5.1, '', 3, 51.0),
	(1764200000000, 'ALI', 3, '', 20.0, 1.2, '', 3, 24.0),
	(1764300000000, 'BEB', 3, 'Z2610A', 30.0, 1.35, '', 2, 40.5),
	(1764300000000, 'ALI', 2, 'LE2612', 12.0, 5.1, '', 3, 61.2),
	(1764400000000, 'BEB', 2, '', 3.0, 9.6, '', 1, 28.8);

-- Cobros: albarán de serie no oficial (500) del cliente 2, que no se cobra junto a las de serie 0.
INSERT INTO DOCUMENTOS VALUES
	(50, 1764500000000, '2026-11-29 13:00:00', 500, 1, 2, 27.0, 0.0, 27.0, 27.0, '', 1);

INSERT INTO DOCUMENTOS_LINEAS VALUES
	(1764500000000, 'LIM', 1, '', 4.0, 6.75, '', 1, 27.0);

-- Búsqueda de documentos: pedido de la serie rectificativa (1) de la vendedora 2, con tres líneas.
INSERT INTO DOCUMENTOS VALUES
	(30, 1764600000000, '2026-12-01 09:00:00', 1, 1, 8, 50.0, 8.46, 0.0, 58.46, 'Entregar por la mañana', 2);

INSERT INTO DOCUMENTOS_LINEAS VALUES
	(1764600000000, 'LIM', 1, '', 4.0, 6.75, '', 1, 27.0),
	(1764600000000, 'LIM', 2, '', 10.0, 1.1, '', 1, 11.0),
	(1764600000000, 'ALI', 3, '', 10.0, 1.2, '', 3, 12.0);
